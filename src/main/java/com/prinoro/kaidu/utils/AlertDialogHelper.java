/*
 * Static helpers that build and show AlertDialogs: plain text errors, yes/no confirmations, and
 * dialogs listing ZoneMessage or RestrictionInfo items in an inflated layout. The text error
 * overloads resolve string resources and all end in error(Context, String, String, Runnable,
 * boolean), which alone builds those dialogs. List dialogs inflate list_view_zone_messages or
 * list_view_restrictions_info, fill its ListView through the nested adapters and show at once.
 * Confirmation results reach the caller through AlertDialogCallback; error dialogs report only OK,
 * through an optional Runnable.
 */
package com.prinoro.kaidu.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoro.kaidu.ABaseActivity;
import com.prinoro.kaidu.R;
import com.prinoro.kaidu.databinding.ListViewRestrictionInfoItemBinding;
import com.prinoro.kaidu.models.RestrictionInfo;
import com.prinoro.kaidu.models.ZoneMessage;

import java.util.ArrayList;

public class AlertDialogHelper {


    /**
     * Shows nothing when the context is an Activity that is already finishing; any other context
     * always gets the dialog. A null button listener still lets that button dismiss the dialog.
     */
    public static final void showDialog(Context context, int title, String msg, boolean cancellable, int positive, int negative, DialogInterface.OnClickListener callbackPositive, DialogInterface.OnClickListener  callBackNegative) {
        if(!(context instanceof Activity) || !((Activity)context).isFinishing() ) {
            new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setCancelable(cancellable)
            .setPositiveButton(positive, callbackPositive)
            .setNegativeButton(negative, callBackNegative)
            .create().show();
        }
    }


    /**
     * Resolves both resource ids to text and shows a dialog with only an OK button; callBackFn
     * runs when it is pressed.
     */
    public static void error(Context context, int title, int msg, Runnable callBackFn) {
        error(context, context.getResources().getString(title), context.getResources().getString(msg), callBackFn, false);
    }
    /**
     * negativeBtn is passed as cancable, so true adds a Cancel button and makes the dialog
     * cancellable.
     */
    public static void error(Context context, int title, String msg, Runnable callBackFn, boolean negativeBtn) {
        error(context, context.getResources().getString(title), msg, callBackFn, negativeBtn);
    }
    public static void error(Context context, String title, String msg, Runnable callBackFn) {
        error(context, title, msg, callBackFn, false);
    }
    public static void error(Context context, int title, int msg) {
        error(context, title, msg, null);
    }

    /**
     * confirmed is called without a null check, so it must be non-null. Cancelling with back or an
     * outside touch calls neither button listener, so the callback then gets no result.
     */
    public static void confirm(final Context context, final int title, final String msg, final AlertDialogCallback<Boolean> confirmed) {
        new AlertDialog.Builder(context).setMessage(msg).setTitle(title)
                .setPositiveButton(R.string.main__confirm_zone_creation, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        confirmed.alertDialogCallback(true);
                    }
                })
                .setCancelable(true)
                .setNegativeButton(R.string.main__cancel_zone_creation, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        confirmed.alertDialogCallback(false);
                    }
                }).create().show();
    }

    public static void confirm(ABaseActivity ctx, ArrayList<ZoneMessage> messages, final AlertDialogCallback<Boolean> confirmed){
        confirm(ctx, null, messages, confirmed);
    }
    /**
     * The title argument fills the layout's title TextView, while the dialog's own title is always
     * R.string._warning. When title is null that TextView keeps what the layout gives it. Unlike
     * the text-only confirm, a null callback is allowed here.
     */
    public static void confirm(ABaseActivity ctx, Integer title, ArrayList<ZoneMessage> messages, final AlertDialogCallback<Boolean> confirmed){
        LayoutInflater inflater = ctx.getLayoutInflater();


        final ListView listView;
        View view = inflater.inflate(R.layout.list_view_zone_messages, null);

        final AlertDialog dialog = new AlertDialog.Builder(ctx).setView(view).setTitle(R.string._warning)
                .setPositiveButton(R.string.main__confirm_zone_creation,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(confirmed != null) confirmed.alertDialogCallback(true);
                    }
                }).setCancelable(true)
                .setNegativeButton(R.string.main__cancel_zone_creation,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        if(confirmed != null) confirmed.alertDialogCallback(false);
                    }
                }).create();

        listView = view.findViewById(R.id.messagesList);

        if(title != null){
            TextView tv = view.findViewById(R.id.title);
            tv.setText(title);
        }

        // MessageItemsAdapter needs an ABaseActivity to read the current locale, which is why the
        // list variants take one instead of a plain Context.
        MessageItemsAdapter adapter = new MessageItemsAdapter(ctx, messages);
        listView.setAdapter(adapter);
        dialog.show();
    }

    /**
     * Single-method result callback; confirm passes true for the confirm button and false for
     * cancel.
     */
    public interface AlertDialogCallback<T>{
        void alertDialogCallback(T result);
    }

    public static void error(ABaseActivity ctx, ArrayList<ZoneMessage> messages){
        error(ctx, null, messages, false);
    }
    /**
     * The int title is boxed to Integer, which selects the four-argument overload below.
     */
    public static void error(ABaseActivity ctx, int title, ArrayList<ZoneMessage> messages){
        error(ctx, title, messages, false);
    }
    /**
     * OK has a null listener, so it only dismisses. cancable adds setCancelable(true) and a Cancel
     * button whose listener does nothing beyond the dismiss; when false, neither is set. A null
     * title hides the title TextView instead of leaving it.
     */
    public static void error(ABaseActivity ctx, Integer title, ArrayList<ZoneMessage> messages, boolean cancable){
        LayoutInflater inflater = ctx.getLayoutInflater();


        final ListView listView;
        View view = inflater.inflate(R.layout.list_view_zone_messages, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setView(view).setTitle(R.string._warning)
                .setPositiveButton(R.string._ok,null);
        if(cancable){
            builder.setCancelable(true)
                    .setNegativeButton(R.string._cancel,new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }

        listView = view.findViewById(R.id.messagesList);

        if(title != null){
            TextView tv = view.findViewById(R.id.title);
            tv.setText(title);
        }else {
            TextView tv = view.findViewById(R.id.title);
            tv.setVisibility(View.GONE);
        }

        MessageItemsAdapter adapter = new MessageItemsAdapter(ctx, messages);
        listView.setAdapter(adapter);
        builder.create().show();
    }
    /**
     * Same layout and title handling as the overload above, but OK also runs onOk when it is
     * non-null.
     */
    public static void error(ABaseActivity ctx, Integer title, ArrayList<ZoneMessage> messages, final Runnable onOk, boolean cancable){
        LayoutInflater inflater = ctx.getLayoutInflater();


        final ListView listView;
        View view = inflater.inflate(R.layout.list_view_zone_messages, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setView(view).setTitle(R.string._warning)
                .setPositiveButton(R.string._ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(onOk != null) onOk.run();

                    }
                });

        if(cancable){
        builder.setCancelable(true)
                .setNegativeButton(R.string._cancel,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        }

        listView = view.findViewById(R.id.messagesList);

        if(title != null){
            TextView tv = view.findViewById(R.id.title);
            tv.setText(title);
        }else {
            TextView tv = view.findViewById(R.id.title);
            tv.setVisibility(View.GONE);
        }

        MessageItemsAdapter adapter = new MessageItemsAdapter(ctx, messages);
        listView.setAdapter(adapter);
        builder.create().show();
    }

    /**
     * Every text error overload ends here. Like showDialog, it skips a finishing Activity, so onOk
     * then never runs.
     */
    public static void error(Context context, String title, String msg, final Runnable onOk, boolean cancable) {
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setTitle(title)
                    .setPositiveButton(R.string._ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (onOk != null) onOk.run();

                        }
                    });

            if (cancable) {
                builder.setCancelable(true)
                        .setNegativeButton(R.string._cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }

            builder.create().show();
        }
    }

    public static void error(Context context, String title, String msg) {
        error(context, title, msg, null, false);
    }
    /**
     * title must be non-null because toString is called on it; resourceString is shown as the
     * message text.
     */
    public static void error(Context context, CharSequence title, String resourceString){
        error(context, title.toString(), resourceString, null, false);
    }
    public static void error(Context context, CharSequence title, int resourceId){
        error(context, title.toString(), context.getResources().getString(resourceId), null, false);
    }

    /**
     * msg must be non-null because of the toString call.
     */
    public static void error(Context context, int title, String msg) {
        error(context, context.getResources().getString(title), msg.toString(), null, false);
    }

    /**
     * Holds a row's views so a recycled row skips the lookups; getView fills only title and
     * message.
     */
    private static class ZoneMessageViewHolder{
        TextView title;
        TextView message;
        TextView type;
        TextView heightFrom;
        TextView heightTo;
    }

    /**
     * Row adapter for zone messages; each row shows the item's title and text for a single
     * language.
     */
    static class MessageItemsAdapter extends ArrayAdapter<ZoneMessage>{
        private final String locale;
        private final ArrayList<ZoneMessage> items;

        public MessageItemsAdapter(ABaseActivity context, ArrayList<ZoneMessage> items) {
            super(context, R.layout.list_view_zone_message_item, items);
            // Only the language code (for example "en") is kept, read once, so every row uses the
            // locale that was current when the adapter was built.
            this.locale = context.getCurrentLocale().getLanguage();
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ZoneMessage item = getItem(position);
            ZoneMessageViewHolder viewHolder;

            // A null convertView means a new row: inflate it and store the holder in its tag.
            // Recycled rows take the holder back from the tag.
            if(convertView == null) {
                viewHolder = new ZoneMessageViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.list_view_zone_message_item, parent, false);
                viewHolder.title = convertView.findViewById(R.id.flight_log_title);
                viewHolder.message = convertView.findViewById(R.id.flight_log_message);

                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ZoneMessageViewHolder)convertView.getTag();
            }

            // Both fields are set on every call, so a recycled row never keeps text from an
            // earlier position.
            viewHolder.title.setText(item.getTitle(locale));
            viewHolder.message.setText(item.getText(locale));

            return convertView;
        }
    }

    /**
     * A null title falls back to R.string.main__restrictions_title; OK has no listener, so it only
     * dismisses the dialog.
     */
    public static void restrictionInfo(ABaseActivity context, final RestrictionInfo[] restrictionsInfo, Integer title) {
        LayoutInflater inflater = context.getLayoutInflater();


        final ListView listView;
        View view = inflater.inflate(R.layout.list_view_restrictions_info, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view)
                .setTitle(title != null ? title : R.string.main__restrictions_title)
                .setPositiveButton(R.string._ok,null);

        listView = view.findViewById(R.id.messagesList);

        RestrictionInfoItemsAdapter adapter = new RestrictionInfoItemsAdapter(context, R.layout.list_view_restriction_info_item, restrictionsInfo);

        listView.setAdapter(adapter);

        final AlertDialog dialog = builder.create();

        dialog.show();

    }

    static class RestrictionInfoItemsAdapter extends ArrayAdapter<RestrictionInfo> {

        public RestrictionInfoItemsAdapter(Context context, int resId, RestrictionInfo[] items) {
            super(context, resId , items);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RestrictionInfo item = getItem(position);
            // Each call inflates a fresh data-binding row and hands it the item; the layout's
            // bindings fill the views, and convertView is not used.
            ListViewRestrictionInfoItemBinding binding = ListViewRestrictionInfoItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            binding.setRestrictionInfo(item);
            return binding.getRoot();
        }
    }
}
