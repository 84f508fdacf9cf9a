/*
 * Backs an agent list with five parallel string lists (name, email, id, balance, mobile) that
 * share one index per agent. Each call to getView inflates a new row and fills it from those
 * lists. The row's deposit button reports its position back to the AgentsActivity that owns the
 * adapter. The constructor also snapshots each list into a matching ...Copy list.
 */
package com.zenvilio.brand.datacard;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenvilio.brand.R;
import com.zenvilio.brand.activities.AgentsActivity;

import java.util.ArrayList;

public final class AgentAdapter extends BaseAdapter {

    /**
     * The five live lists must stay the same length, because getCount uses names alone; if any
     * other list is shorter, getItem or getView throws IndexOutOfBoundsException at the missing
     * index.
     */
    public ArrayList<String> names;
    public ArrayList<String> emails;
    public ArrayList<String> ids;
    public ArrayList<String> balances;
    public ArrayList<String> mobiles;
    /**
     * The copies are new ArrayList objects filled at construction, so later adds or removes on the
     * live lists do not reach them.
     */
    public ArrayList<String> namesCopy;
    public ArrayList<String> emailsCopy;
    public ArrayList<String> idsCopy;
    public ArrayList<String> balancesCopy;
    public ArrayList<String> mobilesCopy;
    Activity activity;
    AgentsActivity agentsActivity;

    public AgentAdapter(Activity activity, ArrayList<String> names, ArrayList<String> emails, ArrayList<String> ids, ArrayList<String> balances, ArrayList<String> mobiles) {
        this.activity = activity;
        this.names = names;
        this.emails = emails;
        this.ids = ids;
        this.balances = balances;
        this.mobiles = mobiles;
        // The cast throws ClassCastException unless the activity passed in is an AgentsActivity.
        agentsActivity = (AgentsActivity) activity;
        namesCopy = new ArrayList<String>();
        emailsCopy = new ArrayList<String>();
        idsCopy = new ArrayList<String>();
        balancesCopy = new ArrayList<String>();
        mobilesCopy = new ArrayList<String>();
        namesCopy.addAll(names);
        emailsCopy.addAll(emails);
        idsCopy.addAll(ids);
        balancesCopy.addAll(balances);
        mobilesCopy.addAll(mobiles);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a String[] in the fixed order name, email, id, balance, mobile, so callers cast
        // it and index by that order; for example, index 3 is the balance.
        String data[] = {names.get(position),
                emails.get(position),
                ids.get(position),
                balances.get(position),
                mobiles.get(position)};
        return data;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it refers to a different agent once the lists are
        // reordered or filtered.
        return position;
    }

    @Override
    public View getView(final int position, View view, android.view.ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and the passed-in view is not reused; with a null
        // root, the attachToRoot flag has no effect.
        View rowView = inflater.inflate(R.layout.agents, null, true);

        TextView name = (TextView) rowView.findViewById(R.id.name);
        TextView email = (TextView) rowView.findViewById(R.id.email);
        TextView id = (TextView) rowView.findViewById(R.id.id);
        TextView balance = (TextView) rowView.findViewById(R.id.bal);
        TextView mobile = (TextView) rowView.findViewById(R.id.mob);
        Button depositButton = (Button) rowView.findViewById(R.id.deposit);

        depositButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final and captured per row, so each deposit button reports its own
                // index rather than the last one bound.
                agentsActivity.onItemSelected(position);

            }
        });

        name.setText(names.get(position));
        email.setText(emails.get(position));
        id.setText(ids.get(position));
        balance.setText(balances.get(position));
        mobile.setText(mobiles.get(position));

        return rowView;
    }
}
