/*
 * Shows share details for the signed-in account. It inflates the detail layout and binds a title,
 * a subtitle, a link button and a share button. If SessionManager has a current account, it then
 * runs GetShareInfoTask with that account's id. A successful result is stored in shareInfo and
 * written into the two text views by showDetails; until then shareInfo is null and both click
 * listeners return without acting. Once details are loaded, the link button opens
 * SimpleWebViewActivity on the share link, and the share button sends the subject and text as
 * plain text through a system chooser.
 */
package app.fax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.FaxNumbersRequest;
import com.gartaza.faxlib.Api.GetShareInfoTask;
import com.gartaza.faxlib.Api.ShareInfo;
import com.gartaza.faxlib.activities.SimpleWebViewActivity;

import model.Account;
import fax.app.ApiManager;
import fax.app.DialogHelper;
import fax.app.SessionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FaxDetailFragment extends Fragment {
    final static Logger LOG = LoggerFactory.getLogger(FaxDetailFragment.class);

    /**
     * Null until the task succeeds; both click listeners check it before doing anything, and
     * showDetails sets it from a successful result.
     */
    ShareInfo shareInfo;

    TextView titleView;
    Button linkButton;
    TextView subtitleView;
    ImageButton shareButton;

    /**
     * Captured from getActivity in onCreateView before bindViews runs, since the click listeners
     * and the task both use it.
     */
    Activity hostActivity;

    /**
     * Plain-text share of the fax subject and text. Callers only reach this after checking that
     * shareInfo is non-null.
     */
    Intent createShareIntent() {
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        String title = this.shareInfo.subject;
        String content = this.shareInfo.text;
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);

        return sendIntent;
    }

    /**
     * Only forwards to the superclass; no request code is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Must run after inflation and before showDetails, which writes into the titleView and
     * subtitleView looked up here.
     */
    void bindViews(View root) {
        this.titleView = root.findViewById(ViewIds.titleViewId);
        this.linkButton = root.findViewById(ViewIds.linkButtonId);
        this.subtitleView = root.findViewById(ViewIds.subtitleViewId);
        this.shareButton = root.findViewById(ViewIds.shareButtonId);

        this.linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareInfo != null) {
                    String link = shareInfo.content.link.url;

                    LOG.debug(link);

                    // Opens the in-app web view with extras keyed "link" and "title"; the title
                    // string comes from this fragment's resources.
                    Intent intent = new Intent(hostActivity, SimpleWebViewActivity.class);
                    intent.putExtra("link", link);
                    intent.putExtra("title", getResources().getString(ResourceIds.webViewTitle));

                    hostActivity.startActivity(intent);
                }
            }
        });

        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareInfo != null) {
                    Intent intent = createShareIntent();

                    if (intent == null) {
                        Toast.makeText(hostActivity, "Can't find share component to share", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The chooser title comes from the ApiManager singleton rather than from the
                    // fragment's resources, unlike the web view title above.
                    String title = ApiManager.getInstance().getString(ResourceIds.shareChooserTitle);
                    startActivity(Intent.createChooser(intent, title));
                }
            }
        });
    }

    void showDetails(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;

        // The title is the shared link's title and the subtitle is the description; a null content
        // or link makes this line throw NullPointerException.
        this.titleView.setText(this.shareInfo.content.link.title);
        this.subtitleView.setText(this.shareInfo.description);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostActivity = super.getActivity();

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(LayoutIds2.layoutFaxDetail, container, false);
        bindViews(view);

        Account account = SessionManager.getCurrentAccount();
        // Without an account, only a message is shown. shareInfo stays null, so the views stay empty and
        // both buttons do nothing.
        if (account == null) {
            DialogHelper.showMessageRes(hostActivity, ResourceIds.noAccountMessage);
            return view;
        }

        FaxNumbersRequest request = new FaxNumbersRequest(hostActivity, ResourceIds.requestMessage);
        GetShareInfoTask task = new GetShareInfoTask(hostActivity, request);
        // The delegate is set before execute so that the result has somewhere to go.
        task.setDelegate(new ApiCallback<ShareInfo>() {
            @Override
            public void onResult(ApiResponse<ShareInfo> response) {
                // On failure the views stay empty; the error is logged only when the response
                // carries one.
                if (response.isSuccess()) {
                    ShareInfo shareInfo = response.getData();
                    showDetails(shareInfo);
                } else {
                    if (response.getError() != null) {
                        LOG.error(response.getError().getMessage());
                    }
                }
            }
        });
        // The account id is the task's only argument; the view is returned at once while the task
        // is still running.
        task.execute(account.getId());


        return view;
    }
}
