/*
 * Binds Note items to drag-and-drop list rows built from a layout the caller supplies. Both
 * onBindViewHolder overloads go to bindNoteView, which fills the row and sets the click handling.
 * A click on a note without a password starts NoteActivity; a click on a protected note is passed
 * to the subclass's openNote. Note ids also serve as the stable item ids the drag library uses.
 */
package daltelio.com.notelite.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import daltelio.com.notelite.R;
import daltelio.com.notelite.activity.NoteActivity;
import daltelio.com.notelite.model.Note;

import java.util.ArrayList;

public abstract class NoteListAdapter extends DragItemAdapter {

    /**
     * layoutId is inflated in createNoteViewHolder; handleId and dragOnLongPress are passed on by
     * each NoteViewHolder to the library holder.
     */
    private int layoutId;
    private int handleId;
    private boolean dragOnLongPress;

    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoteView((NoteViewHolder) holder, position);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
            bindNoteView((NoteViewHolder) holder,position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNoteViewHolder(parent, viewType);
    }

    public NoteListAdapter( ArrayList<Note> list, int layoutId, int handleId,boolean dragOnLongPress, Context con) {
        this.layoutId = layoutId;
        this.handleId = handleId;
        this.dragOnLongPress = dragOnLongPress;
        // bindNoteView and getUniqueItemId read notes from mItemList, which setItemList fills.
        setItemList(list);
        context = con;
    }

    public void bindNoteView(final NoteViewHolder holder, int position) {

        // Calls the library's own binding first so that the drag handling stays attached to the
        // recycled holder.
        super.onBindViewHolder(holder, position);


        Note note = (Note) mItemList.get(position);
        // The row view's tag holds the Note itself.
        holder.itemView.setTag(mItemList.get(position));
        holder.titleView.setText(note.getTitle());
        holder.contentView.setText(note.getDisplayText(false, false));
        holder.setNoteId(note.getNoteId());


        // An empty title or empty content collapses its view, and the lock icon shows only for
        // notes with a non-empty password.
        holder.contentView.setVisibility(note.getContent().isEmpty() ? View.GONE : View.VISIBLE);
        holder.titleView.setVisibility(note.getTitle().isEmpty() ? View.GONE : View.VISIBLE);
        holder.dateView.setText(note.getTimestamp());
        holder.lockIcon.setVisibility(note.getPassword().isEmpty() ? View.GONE : View.VISIBLE);

        //Sort button for locked notes only
        if(note.isLocked() && mItemList.size() > 1){
            holder.sortLayout.setVisibility(View.VISIBLE);
            holder.upSortView.setVisibility(View.VISIBLE);
            holder.downSortView.setVisibility(View.VISIBLE);

            if(position == 0){
                holder.upSortView.setVisibility(View.INVISIBLE);
            }
            else if(position == mItemList.size() - 1){
                holder.downSortView.setVisibility(View.INVISIBLE);
            }
        }
        else{
            holder.sortLayout.setVisibility(View.GONE);

            // Holders are reused, so listeners are cleared from the hidden arrows.
            holder.downSortView.setOnClickListener(null);
            holder.upSortView.setOnClickListener(null);
        }

        // Copied into finals because the anonymous listener captures them; they keep the values
        // from this bind.
        final int noteId = note.getNoteId();
        final String password = note.getPassword();

        holder.contentLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A protected note goes to openNote with displayMessage set to true; any other
                // note opens NoteActivity with its id under the "id" extra, started from the
                // clicked view's context.
                if(!password.isEmpty()){
                    openNote(password,noteId,true);
                }
                else{
                    Intent intent = new Intent(NoteListAdapter.this.context, NoteActivity.class);
                    intent.putExtra("id",noteId);
                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public long getUniqueItemId(int position) {
        // The note id serves as the stable item id, so the notes in the list need distinct ids.
        return ((Note) mItemList.get(position)).getNoteId();
    }

    /**
     * Subclasses decide how a password-protected note is opened.
     */
    public abstract void openNote(String pass,int noteId,boolean displayMessage);



    public class NoteViewHolder extends DragItemAdapter.ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView dateView;
        public View lockIcon;

        public View sortLayout;
        public View downSortView;
        public View upSortView;

        public View contentLayout;

        /**
         * Stays -1 until bindNoteView calls setNoteId.
         */
        private int noteId = -1;

        public NoteViewHolder(final View itemView) {

            // Passes the adapter's handle view id and long-press flag to the library holder.
            super(itemView, handleId, dragOnLongPress);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            dateView = itemView.findViewById(R.id.tv_date);

            lockIcon = itemView.findViewById(R.id.iv_lock);

            sortLayout = itemView.findViewById(R.id.ll_sort);
            downSortView = itemView.findViewById(R.id.fl_down_sort);
            upSortView = itemView.findViewById(R.id.fl_up_sort);

            contentLayout = itemView.findViewById(R.id.content_layout);
        }

        public void setNoteId(int id){

            noteId = id;
        }

        @Override
        public void onItemClicked(View view) {

        }
    }

    public NoteViewHolder createNoteViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent here, because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new NoteViewHolder(v);
    }
}
