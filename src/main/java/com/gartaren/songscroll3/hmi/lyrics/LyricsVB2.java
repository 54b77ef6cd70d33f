/*
 * Finds the lyrics screen's widgets in a fragment's view. It hands each of them the fragment as
 * its click, text-change, scroll or item-click listener, and switches which of them are shown. The
 * constructor needs the fragment's view to exist already, and it starts with both menu panels
 * hidden and the nosong layout. setVisibility toggles the list, the editor, the mode buttons and
 * the no-song message for each Visability value, leaving the two menu panels alone; hideMenus
 * closes those panels again.
 */
package com.gartaren.songscroll3.hmi.lyrics;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartaren.songscroll3.R;

import junit.framework.Assert;

public class LyricsVB2 {
	
    /**
     * The screen modes; editnolyrics shows the editor like edit, but without the button that
     * switches to the list.
     */
    public enum Visability
    {
    	edit,
    	list,
    	nosong,
    	editnolyrics
    }

	public LyricsVB2(LyricsFragment2 f) {

		// Every lookup below is dereferenced before the constructor returns, so each id must exist
		// in this view.
		final View root = f.getView();
		
        but_file_mnu_opensd  = (Button)root.findViewById(R.id.but_file_mnu_opensd);
        but_file_mnu_searchdb  = (Button)root.findViewById(R.id.but_file_mnu_searchdb);
        but_file_mnu_searchgoogle  = (Button)root.findViewById(R.id.but_file_mnu_searchgoogle);
        but_file_mnu_savesd  = (Button)root.findViewById(R.id.but_file_mnu_savesd);
        but_file_mnu_uploaddb  = (Button)root.findViewById(R.id.but_file_mnu_uploaddb);
        but_edit_mnu_paste  = (Button)root.findViewById(R.id.but_edit_mnu_paste);
        but_edit_mnu_clearall   = (Button)root.findViewById(R.id.but_edit_mnu_clearall);
        but_edit_mnu_cleartiming   = (Button)root.findViewById(R.id.but_edit_mnu_cleartiming);
        but_lyrics_mnu_file = (Button)root.findViewById(R.id.but_lyrics_mnu_file);
        but_lyrics_mnu_edit= (Button)root.findViewById(R.id.but_lyrics_mnu_edit);
        but_edit_mode = (ImageButton)root.findViewById(R.id.but_edit_mode);
        but_list_mode = (ImageButton)root.findViewById(R.id.but_list_mode);
        but_lyrics_back5sec = (ImageButton)root.findViewById(R.id.but_lyrics_back5sec);
        rl_lyrics_menu_file = (RelativeLayout)root.findViewById(R.id.rl_lyrics_menu_file);
        rl_lyrics_menu_edit = (RelativeLayout)root.findViewById(R.id.rl_lyrics_menu_edit);
        
        txt_lyrics_edit = (EditText)root.findViewById(R.id.txt_lyrics_edit);
        lv_lyrics_list = (ListView)root.findViewById(R.id.lv_lyrics_list);
        tv_nosongs = (TextView)root.findViewById(R.id.tv_nosongs);
        
        // The fragment receives all of these events, so it must implement each matching listener
        // interface.
        but_file_mnu_opensd.setOnClickListener(f);
        but_file_mnu_searchdb.setOnClickListener(f);
        but_file_mnu_searchgoogle.setOnClickListener(f);
        but_file_mnu_savesd.setOnClickListener(f);
        but_file_mnu_uploaddb.setOnClickListener(f);
        but_edit_mnu_paste.setOnClickListener(f);
        but_edit_mnu_clearall.setOnClickListener(f);
        but_edit_mnu_cleartiming.setOnClickListener(f);
        but_lyrics_mnu_file.setOnClickListener(f);
        but_lyrics_mnu_edit.setOnClickListener(f);
        but_lyrics_back5sec.setOnClickListener(f);
        but_edit_mode.setOnClickListener(f);
        but_list_mode.setOnClickListener(f);
        txt_lyrics_edit.addTextChangedListener(f);
        lv_lyrics_list.setOnScrollListener(f);
        lv_lyrics_list.setOnItemClickListener(f);


        // Both menu panels start hidden, and setVisibility never changes them.
        rl_lyrics_menu_file.setVisibility(View.GONE); 
        rl_lyrics_menu_edit.setVisibility(View.GONE); 
        
        setVisibility(Visability.nosong);

	}

	/**
	 * Public, and each one is assigned once, in the constructor.
	 */
	public Button but_file_mnu_opensd, but_file_mnu_searchdb, but_file_mnu_searchgoogle, but_file_mnu_savesd, but_file_mnu_uploaddb;
	public Button but_edit_mnu_paste, but_edit_mnu_clearall, but_edit_mnu_cleartiming, but_lyrics_mnu_file, but_lyrics_mnu_edit;
	public ImageButton but_edit_mode, but_list_mode, but_lyrics_back5sec;
	public RelativeLayout rl_lyrics_menu_file, rl_lyrics_menu_edit;

	public EditText txt_lyrics_edit;
	public ListView lv_lyrics_list;
	public TextView tv_nosongs;
    
	public void setVisibility(Visability v)
	{

        switch(v)
        {
        // Edit mode shows the editor together with the button that leads back to list mode.
        case edit:
            but_lyrics_mnu_file.setVisibility(View.VISIBLE); 
            but_lyrics_mnu_edit.setVisibility(View.VISIBLE); 
            lv_lyrics_list.setVisibility(View.GONE);
            but_edit_mode.setVisibility(View.GONE);
            txt_lyrics_edit.setVisibility(View.VISIBLE);
            but_list_mode.setVisibility(View.VISIBLE);
            tv_nosongs.setVisibility(View.GONE);
            but_lyrics_back5sec.setVisibility(View.VISIBLE);
        	break;
        // List mode mirrors edit: the list and but_edit_mode replace the editor and but_list_mode.
        case list:
            but_lyrics_mnu_file.setVisibility(View.VISIBLE); 
            but_lyrics_mnu_edit.setVisibility(View.VISIBLE); 
            lv_lyrics_list.setVisibility(View.VISIBLE);
            but_edit_mode.setVisibility(View.VISIBLE);
            txt_lyrics_edit.setVisibility(View.GONE);
            but_list_mode.setVisibility(View.GONE);
            tv_nosongs.setVisibility(View.GONE);
            but_lyrics_back5sec.setVisibility(View.VISIBLE);
        	break;
        // Only the no-song message stays visible; the menu buttons and but_lyrics_back5sec are
        // hidden as well.
        case nosong:
            but_lyrics_mnu_file.setVisibility(View.GONE); 
            but_lyrics_mnu_edit.setVisibility(View.GONE); 
            lv_lyrics_list.setVisibility(View.GONE);
            but_edit_mode.setVisibility(View.GONE);
            txt_lyrics_edit.setVisibility(View.GONE);
            but_list_mode.setVisibility(View.GONE);
            tv_nosongs.setVisibility(View.VISIBLE);
            but_lyrics_back5sec.setVisibility(View.GONE);
        	break;
        // The same as edit, except that but_list_mode stays hidden.
        case editnolyrics:
            but_lyrics_mnu_file.setVisibility(View.VISIBLE); 
            but_lyrics_mnu_edit.setVisibility(View.VISIBLE); 
            lv_lyrics_list.setVisibility(View.GONE);
            but_edit_mode.setVisibility(View.GONE);
            txt_lyrics_edit.setVisibility(View.VISIBLE);
            but_list_mode.setVisibility(View.GONE);
            tv_nosongs.setVisibility(View.GONE);
            but_lyrics_back5sec.setVisibility(View.VISIBLE);           
        	break;
        default:
        	// Reached only by a Visability value that has no case here, and it fails the
        	// assertion.
        	Assert.assertTrue(false);
        }
	}
	
	/**
	 * Closes both menu panels without touching the mode layout.
	 */
	public void hideMenus()
	{
        rl_lyrics_menu_file.setVisibility(View.GONE); 
        rl_lyrics_menu_edit.setVisibility(View.GONE);
	}
}
