/*
 * Round-trips a concrete object through its JSON while asking for the abstract base class, and
 * checks that the concrete type and state come back.
 */
package com.gartaren.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartaren.common.json.sample.AbstractBaseClass;
import com.gartaren.common.json.sample.ConcreteClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonTest {

    @Test
    public void concreteObjectComesBackFromItsJsonThroughTheBaseClass() {
        ConcreteClass original = new ConcreteClass(7, "seven", 49);
        // Restoring through AbstractBaseClass must still produce a ConcreteClass.
        JsonObject restored = JsonObject.fromJsonString(original.toJson(), AbstractBaseClass.class);
        assertTrue(restored instanceof ConcreteClass);
        assertEquals(original.toString(), restored.toString());
    }
}
