/*
 * Plain holder for one reminder event, with every value kept as a string. The no-argument
 * constructor leaves all fields null, while the six-argument one takes them in the order id, name,
 * type, description, date, time. The underscore-named getters only return the matching public
 * field.
 */
package shree.remindme.data;

public class Event {

    public String eventId;
    public String eventName;
    public String eventType;
    public String eventDescription;
    public String eventDate;
    public String eventTime;

    public Event() {

    }

    public Event(String id, String name, String type, String description, String date, String time) {
        this.eventId = id;
        this.eventName = name;
        this.eventType = type;
        this.eventDescription = description;
        this.eventDate = date;
        this.eventTime = time;

    }

    public String getEvent_date() {
        return eventDate;
    }

    public String getEvent_description() {
        return eventDescription;
    }

    public String getEvent_name() {
        return eventName;
    }

    public String getEvent_time() {
        return eventTime;
    }

    public String getEvent_type() {
        return eventType;
    }

    public String get_id() {
        return eventId;
    }
}
