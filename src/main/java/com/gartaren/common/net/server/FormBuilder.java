/*
 * Builds an HTML form as text: each input call appends an element to a shared buffer, and toString
 * wraps that buffer in a form tag with the stored method, name and action, then adds a submit
 * button.
 */
package com.gartaren.common.net.server;

public class FormBuilder {
	
	

	public final StringBuilder sb;
	private String submit;
	private String method;
	private String path;
	private String name;
	public FormBuilder(String method, String name, String path) {
		super();
		submit = "Submit";
		sb = new StringBuilder();
		this.name = name;
		this.path = path;
		this.method = method;
		
	}
	
	
	
	/**
	 * A null min, max or value leaves that attribute out, so intInput("age", 5, 0, null) adds a
	 * number input with name, min="0" and value="5" but no max.
	 */
	public FormBuilder intInput(String name, Integer value, Integer min, Integer max) {
		HtmlElementBuilder b = new HtmlElementBuilder("input").addAttribute("type", "number").addAttribute("name", name);
		if (min != null) {
			b.addAttribute("min", min + "");
		}
		if (max != null) {
			b.addAttribute("max", max + "");
		}
		if (value != null) {
			b.addAttribute("value", value + "");
		}
		sb.append(b.toString());
		return this;
	}
	
	@Override
	public String toString() {
		HtmlElementBuilder b = new HtmlElementBuilder("form");
		b.addAttribute("method", method);
		b.addAttribute("name", name);
		b.addAttribute("action", path);
		b.addBody(sb.toString());
		b.addBody(new HtmlElementBuilder("input").addAttribute("type", "submit").addAttribute("value", submit).toString());
		return b.toString();
	}
	
	
	
	

}
