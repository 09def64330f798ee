/*
 * Backs a car spinner: the closed view always shows the car at the selected index, and the
 * drop-down lists every car with a toggle checked only on the selected row. Tapping a toggle
 * updates the selection, reports the index to the handler given by setListener and redraws both
 * views.
 */
package com.ixderia.gsyncloud;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends BaseAdapter {
    Context context;
    ArrayList carList;
    LayoutInflater inflater;
    Handler parent_handler;
    private int selected;

    public CustomSpinnerAdapter(Context context, ArrayList carList) {
        this.context = context;
        this.carList = carList;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selected = 0;
    }

    @Override
    public int getCount(){
        return carList != null ? carList.size() : 0;
    }
    @Override
    public Object getItem(int position){
        return carList != null ? carList.get(position) : null;
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        View row = convertView;

        if(row == null){
            row = inflater.inflate(R.layout.spinner_normal, parent, false);
        }

        if(carList != null) {
            // Uses selected rather than position, so the closed spinner shows the chosen car
            // whichever row the framework asks for.
            String model = carList.get(selected).toString();

            TextView txt_car_model = (TextView) row.findViewById(R.id.txt_selected_car);
            txt_car_model.setText(model);
        }

        return row;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent){
        View row = convertView;

        if(row == null){
            row = inflater.inflate(R.layout.spinner_dropdown, parent, false);
        }

        String model = carList.get(position).toString();
        TextView txt_model = (TextView)row.findViewById(R.id.txt_registered_car);
        txt_model.setText(model);
        ToggleButton tb = (ToggleButton)row.findViewById(R.id.toggle_registered_car);
        if(position == selected){
            tb.setChecked(true);
        }
        else{
            tb.setChecked(false);
        }

        // The row position is stored on the toggle so the one shared listener can tell which row
        // was tapped.
        tb.setTag(position);
        tb.setOnClickListener(onClickListener);
        return row;
    }

    public void setSelected(int idx){
        selected = idx;
    }

    public void setListener(Handler listener){
        parent_handler = listener;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Example: tapping the third row reads tag 2, sets selected to 2 and sends a message
            // with arg1 = 2.
            Integer index = (Integer) view.getTag();
            selected = index;

            // setListener must have been called before any tap, because parent_handler starts out
            // null.
            Message message = parent_handler.obtainMessage();
            message.arg1 = selected;
            parent_handler.sendMessage(message);
            // Redraws so the closed spinner text and each toggle's checked state follow the new
            // selection.
            notifyDataSetChanged();
        }
    };
}
