/*
 * Shows a list of Event items as rows in a RecyclerView and turns row gestures into calls on the
 * host MainActivity. Each bound row shows a name line, a type line and a date-time line. A long
 * press asks the activity to confirm deleting that event's id, and the edit label passes all of
 * the event's fields to the activity's edit screen. The adapter holds the caller's list itself, so
 * the caller must notify it after changing that list.
 */
package shree.remindme.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import shree.remindme.MainActivity;
import shree.remindme.R;
import shree.remindme.data.Event;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

    private Context context;
    MainActivity mainActivity;
    private List<Event> events;

    public EventAdapter(Context context, List<Event> list) {
        this.events = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Casts the context on first use, so the adapter must be built with a MainActivity as its
     * context, or the first long press or edit click throws ClassCastException.
     */
    public MainActivity getMainActivity() {
        if (mainActivity == null) {
            mainActivity = (MainActivity) context;
        }
        return mainActivity;
    }

    /**
     * The listeners capture the position from this bind and read the list entry at that index when
     * tapped.
     */
    @Override
    public void onBindViewHolder(EventViewHolder holder, final int position) {
        holder.nameText.setText(events.get(position).getEvent_name());
        // Type, date and time must be non-null, since concat throws on a null argument. The date
        // line reads as the string-resource prefix, then the date, a comma and a space, then the
        // time.
        holder.typeText.setText(context.getString(R.string.evnttype).concat(events.get(position).getEvent_type()));
        holder.dateText.setText(context.getString(R.string.date_time).concat(events.get(position).getEvent_date()).concat(", ").concat(events.get(position).getEvent_time()));

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer.parseInt(events.get(position).get_id());
            }
        });
        // Returning true consumes the long press, so the row's plain click does not also fire.
        holder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String eventId = events.get(position).get_id();
                getMainActivity().alertDialog(eventId, "Are you sure to delete this event?");
                return true;
            }
        });
        // Passes the fields in the order of editEventFragment's parameters: id, name, type,
        // description, date, time.
        holder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String eventId = events.get(position).get_id();
                String eventName = events.get(position).getEvent_name();
                String eventType = events.get(position).getEvent_type();
                String eventDescription = events.get(position).getEvent_description();
                String eventDate = events.get(position).getEvent_date();
                String eventTime = events.get(position).getEvent_time();
                getMainActivity().editEventFragment(eventId, eventName, eventType, eventDescription, eventDate, eventTime);
            }
        });
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout parameters, but the row is not attached here because
        // RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_row, parent, false);
        return new EventViewHolder(v);
    }

    /**
     * Looks up the row's views once per holder so that binding does not search the view tree
     * again.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, typeText, dateText, editText;
        LinearLayout rowLayout;

        public EventViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.txt_name);
            typeText = (TextView) view.findViewById(R.id.txt_type);
            dateText = (TextView) view.findViewById(R.id.txt_date);
            editText = (TextView) view.findViewById(R.id.txt_edit);

            rowLayout = (LinearLayout) view.findViewById(R.id.custom_);
        }
    }

}
