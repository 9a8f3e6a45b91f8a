/*
 * Shows a single-choice list in a dialog and reports the choice to a listener. showDialog replaces
 * any dialog under the same tag and shows a new fragment. Once the fragment's views exist, onShown
 * copies the items into the shared data list, marks the current item, and sets the title and the
 * clear button. Tapping a row only moves the selection held by the inner adapter. OK passes that
 * selection to the listener, Clear passes null and Cancel calls onCancel, and each of these then
 * dismisses the dialog.
 */
package com.minerex.betstack.ui.common.bd_list_dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.minerex.betstack.R;
import com.minerex.betstack.utils.TaskUtils;

import java.util.ArrayList;
import java.util.List;

public class BDListDialogFragment extends DialogFragment {

    private View clearButton;
    private TextView title;
    private Adapter adapter;
    /**
     * Null until onShown runs, which is why every button handler checks it before calling it.
     */
    private BDListDialogResultListener resultListener;
    /**
     * This is the adapter's own backing list, so onShown refills it in place rather than replacing
     * it; assigning a new list here would leave the adapter showing the old rows.
     */
    private List<BDListDialogItem> data = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bd_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = view.findViewById(R.id.list_view);
        adapter = new Adapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onListItemClickListener);

        View cancelButton = view.findViewById(R.id.cancel_button);
        View okButton = view.findViewById(R.id.ok_button);
        clearButton = view.findViewById(R.id.clear_button);
        cancelButton.setOnClickListener(onCancelButtonClickListener);
        okButton.setOnClickListener(onOkButtonClickListener);
        clearButton.setOnClickListener(onClearButtonClickListener);
        title = view.findViewById(R.id.title);
    }

    /**
     * Must run after onViewCreated, because it uses adapter, title and clearButton. The items are
     * copied into data, so later changes to the caller's list do not reach the dialog.
     */
    public void onShown(int titleResource, BDListDialogItem currentItem, ArrayList<BDListDialogItem> items, boolean isNeedAddClearButton, BDListDialogResultListener resultListener) {
        data.clear();
        data.addAll(items);
        // currentItem may be null, which leaves every radio button unchecked and makes OK do
        // nothing until a row is tapped.
        adapter.setSelectedItem(currentItem);
        adapter.notifyDataSetChanged();
        this.resultListener = resultListener;
        title.setText(titleResource);
        if (isNeedAddClearButton) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same as the full overload, with the clear button hidden.
     */
    public static void showDialog(AppCompatActivity activity, int titleResource, BDListDialogItem currentItem, ArrayList<BDListDialogItem> items, BDListDialogResultListener resultListener) {
        BDListDialogFragment.showDialog(activity, titleResource, currentItem, items, false, resultListener);
    }

    public static void showDialog(AppCompatActivity activity, int titleResource, BDListDialogItem currentItem, ArrayList<BDListDialogItem> items, boolean isNeedAddClearButton, BDListDialogResultListener resultListener) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Removing a dialog already shown under this tag, in the same transaction, keeps a single
        // instance on screen.
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("bd_list_dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        BDListDialogFragment fragment = new BDListDialogFragment();
        fragment.show(transaction, "bd_list_dialog");
        // The views exist only after the transaction has run, so fill them in later
        TaskUtils.postOnMain(() -> {
            fragment.onShown(titleResource, currentItem, items, isNeedAddClearButton, resultListener);
        });
    }

    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes data directly because the adapter holds the same list.
            BDListDialogItem item = data.get(position);
            adapter.setSelectedItem(item);
            // Redraws all rows so the old radio button is unchecked and the tapped one is checked.
            adapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener onCancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (resultListener != null) {
                resultListener.onCancel();
            }
            BDListDialogFragment.this.dismiss();
        }
    };

    private View.OnClickListener onOkButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BDListDialogItem item = adapter.getSelectedItem();
            // With nothing selected, OK is ignored and the dialog stays open.
            if (item == null) {
                return;
            }
            if (resultListener != null) {
                resultListener.onSelect(item);
            }
            BDListDialogFragment.this.dismiss();
        }
    };

    private View.OnClickListener onClearButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (resultListener != null) {
                // Passing null tells the listener that the value was cleared, as distinct from
                // onCancel.
                resultListener.onSelect(null);
            }
            BDListDialogFragment.this.dismiss();
        }
    };


    /**
     * ArrayAdapter over data that also remembers which item is selected; the selection lives in
     * this field rather than in the ListView's choice state.
     */
    private class Adapter extends ArrayAdapter<BDListDialogItem> {

        private BDListDialogItem selectedItem;

        public Adapter(Context context) {
            super(context, R.layout.list_item_dialog, data);
        }

        public void setSelectedItem(BDListDialogItem selectedItem) {
            this.selectedItem = selectedItem;
        }

        public BDListDialogItem getSelectedItem() {
            return this.selectedItem;
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from the item ids, not from positions.
            BDListDialogItem it = getItem(position);
            return it.id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The ListView reuses rows, and the holder stored in the tag saves repeating the view
            // lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_dialog, null);
                holder = new ViewHolder();
                holder.image = convertView.findViewById(R.id.image);
                holder.name = convertView.findViewById(R.id.name);
                holder.radioButton = convertView.findViewById(R.id.radio_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BDListDialogItem item = getItem(position);
            holder.name.setText(item.name);
            // Items without a drawable hide the image view, and a reused row shows it again when
            // its next item has one.
            if (item.image == null) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageDrawable(item.image);
            }
            // Matches by id, not by object, so a currentItem built separately with id 3 still
            // checks the row whose item has id 3.
            holder.radioButton.setChecked(selectedItem != null && selectedItem.id == item.id);
            return convertView;
        }

        private class ViewHolder {
            public ImageView image;
            public TextView name;
            public RadioButton radioButton;
        }
    }
}
