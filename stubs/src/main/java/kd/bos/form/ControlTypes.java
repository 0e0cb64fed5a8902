/* Stand-in for the business platform's control decoder: control JSON read with gson, the class
 * chosen by the "type" key and child controls read from an "items" array. */
package kd.bos.form;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.ListCardView;
import kd.bos.list.ListGridView;

public class ControlTypes {
    public static Control fromJsonString(String json) {
        return decode(JsonParser.parseString(json).getAsJsonObject());
    }

    private static Control decode(JsonObject obj) {
        Control control;
        switch (obj.has("type") ? obj.get("type").getAsString() : "") {
            case "BillList": control = new BillList(); break;
            case "ListGridView": control = new ListGridView(); break;
            case "ListCardView": control = new ListCardView(); break;
            default: control = new Control();
        }
        if (control instanceof Container && obj.has("items")) {
            for (JsonElement item : obj.getAsJsonArray("items")) {
                ((Container) control).getItems().add(decode(item.getAsJsonObject()));
            }
        }
        return control;
    }
}
