/*
 * Shows fax jobs in a ListView-style adapter with a search filter and position-based selection.
 * items is the full list, and visibleItems is the filtered list that getCount, getItem and getView
 * read. FaxJobFilter builds a new list off the main thread, and publishResults swaps it in and
 * moves selections to the jobs' new positions. getView fills the thumbnail, page count, date and
 * status label at once. It then resolves the job's status on an io thread and applies the icon and
 * recipient summary on the main thread, only if the recycled holder still shows the same position.
 */
package app.fax.ui;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.gartaza.faxlib.FaxRepository;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import fax.app.ApiManager;
import fax.app.DateFormatter;
import fax.app.FileUtils;
import fax.app.JobStatus;
import fax.app.StatusResolver;
import q4.FaxJobViewHolder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.fax.DrawableIds;
import app.fax.ImageIds;
import app.fax.ResourceIds;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import views.BaseViewHolder;
import model.Attachment;
import model.FaxJob;
import model.FaxRecipient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filterable list of fax jobs. Rows index visibleItems, and selection is tracked by position, not
 * by job.
 */
public class FaxJobListAdapter extends BaseAdapter implements Filterable {
    static final Logger LOG = LoggerFactory.getLogger(FaxJobListAdapter.class);

    /**
     * The caller's list itself, never replaced; every filter pass starts from it.
     */
    List<FaxJob> items;
    /**
     * Starts as the same object as items. After filtering it is either the filter's new list or,
     * for an empty query, items again.
     */
    List<FaxJob> visibleItems;
    Context context;
    LayoutInflater inflater;
    private FaxJobFilter searchFilter = new FaxJobFilter();
    /**
     * Keys are positions in visibleItems. Filtering remaps them to the selected jobs' new
     * positions.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    boolean draftMode;

    /**
     * The caller's list is kept by reference, so its changes show after notifyDataSetChanged while
     * no filter result has replaced visibleItems.
     */
    public FaxJobListAdapter(Context context, List<FaxJob> items) {
        this.items = items;
        this.context = context;
        this.visibleItems = items;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Removes every key, true or false, then redraws.
     */
    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live array, so callers see later changes, and any positions they hold become
     * stale after a filter publishes.
     */
    public SparseBooleanArray getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Removes the key, unlike setSelected(position, false), which stores an explicit false entry.
     */
    public void deselect(int position) {
        selectedPositions.delete(position);
        notifyDataSetChanged();
    }

    /**
     * The key is stored even for false, so it still counts in size(); readers must check valueAt,
     * as publishResults does.
     */
    public void setSelected(int position, boolean isSelected) {
        selectedPositions.put(position, isSelected);
        notifyDataSetChanged();
    }

    public void setDraftMode(boolean draftMode) {
        this.draftMode = draftMode;
    }

    /** The selection methods under the names the job list uses. */
    public void setSelectionMode(boolean selectionMode) {
        setDraftMode(selectionMode);
    }

    public SparseBooleanArray getSelectedIds() {
        return getSelectedPositions();
    }

    public void selectView(int position, boolean isSelected) {
        setSelected(position, isSelected);
    }

    public void unselectView(int position) {
        deselect(position);
    }

    @Override
    public int getCount() {
        // Counts visibleItems, so every position this adapter takes or reports is a position in
        // the filtered list.
        return visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        return searchFilter;
    }

    @Override
    public Object getItem(int i) {
        return visibleItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        System.nanoTime();
        FaxJobViewHolder holder;
        View view = convertView;

        // A new row gets its holder from BaseViewHolder.create and keeps it in the view's tag; a
        // recycled view returns its holder from that tag. Every view below is therefore set on
        // every bind, so nothing from the previous job stays.
        if (view == null) {
            holder = BaseViewHolder.create(FaxJobViewHolder.class, inflater, parent);
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            holder = (FaxJobViewHolder) view.getTag();
        }
        // The holder records the position it now shows, and the background result below checks it
        // so a recycled row keeps its own status.
        holder.position = position;
        // A null job only logs and returns the row; the recycled view keeps whatever it showed,
        // though holder.position is already updated.
        final FaxJob job = visibleItems.get(position);
        if (job != null) {
            // Thumbnail source order: the first document's file, then a local job's own file, then
            // the default image for remote jobs. A missing file also falls back to the default.
            if (job.documents().size() > 0) {
                // Only the first document's file is tried.
                String fileName = FileUtils.getDocumentName(job.documents().get(0));
                // Files are looked up by name in the app's private files directory.
                File file = new File(context.getFilesDir(), fileName);

                if (file.exists()) {
                    holder.thumbnail.setImageURI(Uri.fromFile(file));
                } else {
                    // The default is set explicitly so that a recycled row's old thumbnail is
                    // replaced.
                    holder.thumbnail.setImageResource(DrawableIds.defaultThumbnail);
                }
            } else if (!job.remote) {
                String fileName = FileUtils.getJobFileName(job);
                File file = new File(context.getFilesDir(), fileName);

                if (file.exists()) {
                    holder.thumbnail.setImageURI(Uri.fromFile(file));
                } else {
                    holder.thumbnail.setImageResource(DrawableIds.defaultThumbnail);
                }
            } else {
                holder.thumbnail.setImageResource(DrawableIds.defaultThumbnail);
            }

            // INVISIBLE keeps the column's space when there is no page count.
            if (job.totalPages > 0) {
                // Example: totalPages 3 shows the formatted pages string; 0 or a negative count
                // hides the view.
                holder.pagesView.setText(ApiManager.getInstance().format(ResourceIds.pagesFormat, job.totalPages));
                holder.pagesView.setVisibility(View.VISIBLE);
            } else {
                holder.pagesView.setVisibility(View.INVISIBLE);
            }

            // The date stays empty when no suitable timestamp exists, which also clears a recycled
            // row's date.
            String date = "";

            // status must be non-null and is compared case-insensitively. Drafts show their
            // creation time.
            if (job.status.equalsIgnoreCase("Draft")) {
                date = DateFormatter.format(context, job.createdDate);
                holder.statusView.setText(ResourceIds.draftLabel);
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                // For unscheduled jobs the order is sent time if sent, then completion time, then
                // creation time for queued jobs.
                if (!Boolean.TRUE.equals(job.scheduleEnabled)) {
                    // sent is a Boolean object, and the null check comes before unboxing.
                    if (job.sent != null && job.sent && job.sentAt != null) {
                        date = DateFormatter.format(context, job.sentAt);
                        holder.statusView.setText(ResourceIds.sentLabel);
                        holder.statusView.setVisibility(View.VISIBLE);
                    } else if (job.completedDate != null) {
                        date = DateFormatter.format(context, job.completedDate);
                        holder.statusView.setText(ResourceIds.completedLabel);
                        holder.statusView.setVisibility(View.VISIBLE);
                    } else if (job.queued) {
                        // A queued job shows its creation date with no label; a job that fits no
                        // branch keeps the empty date and a hidden label.
                        date = DateFormatter.format(context, job.createdDate);
                        holder.statusView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.statusView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Scheduled jobs never show a status label. The date prefers the schedule
                    // time, then the sent time, then the creation time.
                    if (job.scheduleDate != null) {
                        // Example: a scheduled job that was already sent still shows its
                        // scheduleDate, because that check comes first.
                        date = DateFormatter.format(context, job.scheduleDate);
                        holder.statusView.setVisibility(View.INVISIBLE);
                    } else if (job.sent != null && job.sent && job.sentAt != null) {
                        date = DateFormatter.format(context, job.sentAt);
                        holder.statusView.setVisibility(View.INVISIBLE);
                    } else if (job.createdDate != null) {
                        date = DateFormatter.format(context, job.createdDate);
                        holder.statusView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.statusView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Set on every path, including the empty string, so the date is always replaced.
            holder.dateView.setText(date);

            // the job status is resolved in the background, then applied on the main thread if the row still shows this position
            Observable.just(holder)
                    .observeOn(Schedulers.io())
                    .map(new Function<FaxJobViewHolder, Pair<FaxJobViewHolder, JobStatus>>() {
                        @Override
                        public Pair<FaxJobViewHolder, JobStatus> apply(FaxJobViewHolder holder) {
                            // This runs off the main thread, so it must not touch views.
                            JobStatus jobStatus = StatusResolver.resolve(job);

                            return Pair.create(holder, jobStatus);

                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Pair<FaxJobViewHolder, JobStatus>>() {
                        @Override
                        public void accept(Pair<FaxJobViewHolder, JobStatus> data) {
                            // position is captured at bind time. If the holder was rebound to
                            // another position meanwhile, the result is dropped.
                            if (data != null && data.first.position == position) {
                                switch (data.second) {
                                    // Both error kinds share the error icon.
                                    case Error:
                                    case SubmitError:
                                        // Visibility is set again because a Processing or Queueing
                                        // result may have hidden the icon in an earlier bind of
                                        // this holder.
                                        data.first.statusIcon.setVisibility(View.VISIBLE);
                                        data.first.statusIcon.setImageResource(DrawableIds.statusError);

                                        break;
                                    case OK:
                                        data.first.statusIcon.setVisibility(View.VISIBLE);
                                        data.first.statusIcon.setImageResource(DrawableIds.statusOk);

                                        break;
                                    case Scheduling:
                                        data.first.statusIcon.setVisibility(View.VISIBLE);
                                        data.first.statusIcon.setImageResource(ImageIds.statusScheduled);

                                        break;
                                    // Processing and Queueing hide the icon but keep its space.
                                    // Any other status leaves the icon as it was.
                                    case Processing:
                                    case Queueing:
                                        data.first.statusIcon.setVisibility(View.INVISIBLE);
                                        break;
                                    default:
                                        break;
                                }
                                // The summary is written only when the position still matches,
                                // just like the icon.
                                if (job.recipients().size() > 0) {
                                    data.first.summaryView.setText(FaxRepository.summarize(job.recipients(), 100));
                                } else {
                                    // The summary is cleared so that a recycled row shows no
                                    // recipients from its previous job.
                                    data.first.summaryView.setText("");
                                }
                            }
                        }
                    });

        } else {
            // The row is still returned, so a null entry does not stop the list from drawing.
            LOG.error(String.format("faxjob is null at: %d", position));
        }

        return view;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread.
     * performFiltering therefore only reads items and builds a new list, and leaves visibleItems
     * and selectedPositions to publishResults.
     */
    private class FaxJobFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The query is lowercased once, and each field is lowercased before comparing, so the
            // search is case-insensitive.
            String filterString = charSequence.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // An empty query returns the items object itself, so visibleItems becomes the full
            // list again.
            if (filterString.isEmpty()) {
                results.values = items;
                results.count = items.size();
            } else {
                List<FaxJob> searchItems = new ArrayList<FaxJob>();

                // The labelled continue adds a job at most once, at the first field that matches.
                outer: for (FaxJob job : items) {
                    for (FaxRecipient r : job.recipients()) {
                        // Recipient name and number must be non-null.
                        if (r.name.toLowerCase().contains(filterString) || r.faxNumber.toLowerCase().contains(filterString)) {
                            searchItems.add(job);
                            continue outer;
                        }
                    }
                    // Document titles are searched for both local and remote jobs.
                    for (Attachment d : job.documents()) {
                        // Attachment titles must be non-null; only the local-only fields below are
                        // null-checked.
                        if (d.title.toLowerCase().contains(filterString)) {
                            searchItems.add(job);
                            continue outer;
                        }
                    }
                    // Sender name, subject and file name are searched only for local jobs, each
                    // after a null and empty check.
                    if (!job.remote) {
                        if (job.from != null && !job.from.isEmpty() && job.from.toLowerCase().contains(filterString)) {
                            searchItems.add(job);
                            continue outer;
                        }
                        if (job.subject != null && !job.subject.isEmpty() && job.subject.toLowerCase().contains(filterString)) {
                            searchItems.add(job);
                            continue outer;
                        }
                        if (job.fileName != null && !job.fileName.isEmpty() && job.fileName.toLowerCase().contains(filterString)) {
                            searchItems.add(job);
                            continue outer;
                        }
                    }
                }
                results.values = searchItems;
                results.count = searchItems.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread and replaces visibleItems; selected jobs keep their selection
            // at their new positions, and those the new list hides lose it.
            List<FaxJob> selectedJobs = new ArrayList<FaxJob>();
            // Only true entries whose key is still inside the old visibleItems are kept. False
            // entries left by setSelected are dropped here.
            for (int i = 0; i < selectedPositions.size(); i++) {
                if (selectedPositions.valueAt(i) && selectedPositions.keyAt(i) < visibleItems.size()) {
                    selectedJobs.add(visibleItems.get(selectedPositions.keyAt(i)));
                }
            }
            // The unchecked cast holds because performFiltering always stores either items or a
            // new List<FaxJob> here.
            visibleItems = (List<FaxJob>)filterResults.values;
            selectedPositions.clear();
            for (FaxJob job : selectedJobs) {
                // contains and indexOf use FaxJob equality, and equal jobs map to the first match.
                // Example: a job selected at old position 5 that is third in the new list is
                // stored under key 2.
                if (visibleItems.contains(job)) {
                    selectedPositions.put(visibleItems.indexOf(job), true);
                }
            }
            notifyDataSetChanged();
        }

    }
}
