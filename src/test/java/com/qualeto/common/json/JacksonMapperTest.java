package com.qualeto.common.json;

import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class JacksonMapperTest {

    static class Item {
        private String name;
        private int count;

        Item() {
        }

        Item(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    private final JacksonMapper mapper = new JacksonMapper(false, true);

    @Test
    public void fieldsRoundTripAndUnknownPropertiesAreIgnored() {
        String json = mapper.toJson(new Item("a", 2));
        assertEquals("{\"name\":\"a\",\"count\":2}", json);
        Item item = mapper.fromJson("{\"name\":\"b\",\"count\":3,\"other\":true}", Item.class);
        assertEquals("b", item.name);
        assertEquals(3, item.count);
    }

    @Test
    public void readsAFieldOfATree() {
        List<Item> items = mapper.fromJson(mapper.readTree("{\"data\":[{\"name\":\"c\"}]}"),
                new TypeReference<List<Item>>() { }, "data");
        assertEquals("c", items.get(0).name);
    }

    @Test
    public void badJsonIsJsonParseException() {
        try {
            mapper.readValue("{", Item.class);
            fail();
        } catch (JacksonMapper.JsonParseException expected) {
            // expected
        }
    }
}
