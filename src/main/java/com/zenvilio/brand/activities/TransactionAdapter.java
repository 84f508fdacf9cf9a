/*
 * Feeds an expandable list of transactions in which group position i indexes every parallel list
 * passed to the constructor. The group row shows the vbtIds entry, mobile number, amount, status
 * and operator icon, and its single child row shows the detail values from getRowValues. The group
 * count comes from vbtIds alone, so every other list read here must be at least as long. Amounts
 * and balances pass through cutToTwoDecimals before display, and the status text takes its colour
 * from a fixed set of status strings.
 */
package com.zenvilio.brand.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilio.brand.R;

import java.util.HashMap;
import java.util.List;

public final class TransactionAdapter extends BaseExpandableListAdapter {
    List<String> vbtIds;
    List<String> amounts;
    List<String> statuses;
    HashMap<String, List<String>> groupedItems;
    List<String> mobileNumbers;
    List<String> remarks;
    List<String> dates;
    private Context context;
    List<String> balances;
    List<String> childAmounts;
    List<String> references;
    /**
     * Drawable resource ids, one per group, set as the operator image.
     */
    List<Integer> operatorIcons;

    public TransactionAdapter(Context context, List<String> vbtIds, List<String> amounts, List<String> statuses,
                              List<String> dates,HashMap<String, List<String>> groupedItems,List<String> mobileNumbers,
                              List<String> remarks,List<String> references,List<String> balances,List<String> childAmounts,
                              List<Integer> operatorIcons) {
        this.context = context;
        this.vbtIds = vbtIds;
        this.amounts = amounts;
        this.statuses = statuses;
        this.dates = dates;
        this.groupedItems=groupedItems;
        this.mobileNumbers = mobileNumbers;
        this.remarks = remarks;
        this.references = references;
        this.balances = balances;
        this.childAmounts = childAmounts;
        this.operatorIcons = operatorIcons;
    }

    /**
     * Ids are plain positions, so they do not stay stable when the data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String vbtId=(String)getGroup(groupPosition);
        // A recycled convertView is reused as it comes and only a null one is inflated from
        // list_group, so each field below must be set on every call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group, null);
        }
        TextView vbt = (TextView) convertView
                .findViewById(R.id.vbtID);
        TextView amount = (TextView) convertView
                .findViewById(R.id.mobileamount);
        TextView status = (TextView) convertView
                .findViewById(R.id.mobilestatus);
        ImageView operator = (ImageView) convertView
                .findViewById(R.id.mobileoperator);
        TextView mobileNumber=(TextView) convertView
                .findViewById(R.id.mob);
        // String concatenation turns a null number into the text "null" instead of throwing.
        mobileNumber.setText(""+mobileNumbers.get(groupPosition));
        vbt.setText(vbtId);
        // Example: "250.456" becomes "250.45" and is shown as "Rs 250.45".
        String messi=amounts.get(groupPosition);
            messi=cutToTwoDecimals(messi);
        String finalAmountValue= "Rs "+messi;
        amount.setText(finalAmountValue);
        status.setText(statuses.get(groupPosition));
        // Any other status string gets the default color the amount shows in.
        switch (statuses.get(groupPosition)){
            // A null status throws NullPointerException in this switch; matching is
            // case-sensitive, so "success" falls to default.
            case "FAILURE":
                int myResourceId1 = Color.RED;
                status.setTextColor(myResourceId1);
                break;
            case "SUCCESS":
                int myResourceId = Color.parseColor("#096c15");
                status.setTextColor(myResourceId);
                break;
            case "PENDING":
                int myResourceId2 = Color.parseColor("#9e7d05");
                status.setTextColor(myResourceId2);
                break;
            case "REFUNDED":
                int myResourceId3 = Color.BLUE;
                status.setTextColor(myResourceId3);
                break;
            default:
                // Copying the amount's colours matters because a recycled row may still carry the
                // colour set for another status.
                status.setTextColor(amount.getTextColors());
                break;
        }
        operator.setImageResource(operatorIcons.get(groupPosition));
        return convertView;
    }

    // Cuts a value to two digits after the point; one with fewer digits, or with no point, is shown whole.
    private static String cutToTwoDecimals(String value) {
        // Example: "12.3456" has its point at 2, so it keeps characters up to index min(5, 7) = 5,
        // giving "12.34"; "7.5" gets min(4, 3) = 3 and stays whole.
        int point = value.indexOf(".");
        return point == -1 ? value : value.substring(0, Math.min(point + 2 + 1, value.length()));
    }

    // Values shown in the detail row of a transaction
    private String[] getRowValues(int position){
        // The array order is fixed: getChildView reads index 0 as mobile number, 1 as child
        // amount, 2 as balance, 3 as remark and 4 as reference, so both must change together.
        String [] rowValues =
                {mobileNumbers.get(position),childAmounts.get(position),balances.get(position),remarks.get(position),references.get(position)};
        return rowValues;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // childPosition is ignored since every group has one child.
        return getRowValues(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        String[] childValues = (String[]) getRowValues(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, null);
        }

        TextView Mob = (TextView) convertView
                .findViewById(R.id.subitem1);
        Mob.setText(childValues[0]);

        TextView amount = (TextView) convertView.findViewById(R.id.subitem2);
        String Camountvalue=cutToTwoDecimals(childValues[1])+"             ";
        amount.setText(Camountvalue);

        TextView Cbalance = (TextView) convertView.findViewById(R.id.subitem3);
        String bal=childValues[2];
        String balRestyled=cutToTwoDecimals(bal);
        Cbalance.setText(balRestyled);

        TextView remark = (TextView) convertView.findViewById(R.id.subitem4);
        remark.setText(childValues[3]);

        TextView reference = (TextView) convertView.findViewById(R.id.subitem5);
        reference.setText(childValues[4]);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group, which getChild and getChildView rely on by ignoring
        // childPosition.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return vbtIds.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Only vbtIds sets the count; if any other list is shorter, that row throws when it is
        // drawn.
        return vbtIds.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
