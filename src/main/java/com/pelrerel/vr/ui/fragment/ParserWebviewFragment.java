/*
 * Shows a web page in an HTML5WebView, opened from an address field or from the intent given to
 * the fragment, and collects the URLs the page reports. The host calls setIntent, and optionally
 * setPendingMessage, before the view is created. onCreateView runs initViews, which reads the
 * intent, wires the controls and the sliding list of reported URLs, and may call loadUrl. loadUrl
 * checks the address and may swap it for an embed URL. It then sizes the content area, attaches
 * the reused web view and installs a callback whose reports are posted to handler. A found video
 * opens a play dialog, and each loaded URL is put first in urls. Confirming a play dialog starts
 * the video player activity with the URL and optional "web" and "thum" extras.
 */
package com.pelrerel.vr.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrerel.vr.R;
import com.pelrerel.vr.common.Utils;
import com.pelrerel.vr.customview.HTML5WebView;
import com.pelrerel.vr.http.request.GetOpenLoadUrl;
import com.pelrerel.vr.http.request.HttpVideoUrlParser;
import com.pelrerel.vr.ui.ParserWebviewActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class ParserWebviewFragment extends Fragment {
    /**
     * Supplied by setIntent rather than taken from the activity; when null, initViews loads
     * nothing at start.
     */
    Intent intent;
    HTML5WebView webView;
    View rootView;
    TextView countView;
    ProgressBar progressBar;
    SlidingUpPanelLayout slidingPanel;
    RecyclerView recyclerView;
    ListReAdapter adapter;

    /**
     * When set, the next loadUrl hands this message's WebView.WebViewTransport the web view
     * instead of loading a URL, then clears it, so it is used once.
     */
    Message pendingMessage;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment; web view callbacks reach the UI through it.
     */
    Handler handler = new Handler();

    /**
     * Reported URLs, newest first; the adapter holds this same list.
     */
    ArrayList urls = new ArrayList();

    private void initViews() {
        String input = null;
        boolean fromShare = false;

        // Two sources of start input: a non-empty data URI string, or else the EXTRA_TEXT of an
        // ACTION_SEND with type "text/plain", which is flagged as a share.
        Intent intent = getIntent();
        if (intent != null) {
            Intent data = getIntent();
            Uri mrl = data.getData();
            if (mrl != null) {
                if (!TextUtils.isEmpty(data.getData().toString())) {
                    input = data.getData().toString();
                }
            } else if ((data.getAction() != null && data
                    .getAction().equals(Intent.ACTION_SEND)
                    && "text/plain".equals(data.getType()))) {

                String sharedText = data
                        .getStringExtra(Intent.EXTRA_TEXT);
                input = sharedText;
                fromShare = true;
            }
        }


        progressBar = (ProgressBar) rootView.findViewById(R.id.e1);
        progressBar.setMax(100);
        countView = (TextView) rootView.findViewById(R.id.L1);
        slidingPanel = (SlidingUpPanelLayout) rootView.findViewById(R.id.B1);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            }
        });

        // The go button loads whatever the address field holds; empty text does nothing.
        rootView.findViewById(R.id.d0).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        String url = ((EditText) rootView
                                .findViewById(R.id.P1)).getText().toString();


                        if (!TextUtils.isEmpty(url)) {
                            loadUrl(url);
                        }


                    }
                });
        EditText editText = (EditText) rootView
                .findViewById(R.id.P1);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the send action loads the field, but returning true consumes every editor
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    String url = ((EditText) rootView
                            .findViewById(R.id.P1)).getText().toString();

                    if (!TextUtils.isEmpty(url)) {
                        loadUrl(url);
                    }


                }
                return true;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The clear button shows while the field holds any text and hides when it is
                // empty.
                if (charSequence.length() > 0) {
                    rootView
                            .findViewById(R.id.i).setVisibility(View.VISIBLE
                    );
                } else {
                    rootView
                            .findViewById(R.id.i).setVisibility(View.GONE
                    );
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        rootView
                .findViewById(R.id.i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EditText editText = (EditText) rootView
                            .findViewById(R.id.P1);
                    editText.setText("");
                } catch (Exception e) {

                }
            }
        });
        rootView
                .findViewById(R.id.f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Back first collapses an expanded URL panel; otherwise it goes to
                // ParserWebviewActivity.goBack, and does nothing under any other host.
                if (slidingPanel != null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    if (getActivity() instanceof ParserWebviewActivity) {
                        ((ParserWebviewActivity) getActivity()).goBack();
                    }
                }
            }
        });


        recyclerView = (RecyclerView) rootView.findViewById(R.id.y0);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // No item animator, so each front insertion redraws without animation.
        recyclerView.setItemAnimator(null);
        adapter = new ListReAdapter(urls, getActivity());
        recyclerView.setAdapter(adapter);

        if (!TextUtils.isEmpty(input)) {
            EditText editText2 = (EditText) rootView
                    .findViewById(R.id.P1);
            editText2
                    .setText(input);
            if (fromShare) {
                if (input.startsWith("http")) {
                    loadUrl(input);
                }
            } else {
                try {
                    int paddingValue = Utils.dpToPx(getActivity(), 20);
                    LinearLayout pagePanel = (LinearLayout) rootView.findViewById(R.id.m1);
                    pagePanel.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
                } catch (Exception e) {

                }
                loadUrl(input);
            }
        }

    }


    private void loadUrl(String url) {

        // Blank or whitespace-only input is ignored silently, while non-http input shows an "err"
        // toast; later steps use the untrimmed url.
        if (url == null || "".equals(url.trim())) {
            return;
        }


        if (!HttpVideoUrlParser.isHttpUrl(url.trim())) {
            Toast.makeText(getActivity(),
                    "err", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // When GetOpenLoadUrl finds a video id in the address, its embed URL is loaded instead.
        String videoId = GetOpenLoadUrl.extractVideoId(url);
        if (!TextUtils.isEmpty(videoId)) {
            url = new GetOpenLoadUrl(videoId).getEmbedUrl();
        }

        View content =
                rootView.findViewById(R.id.m0);

        ViewGroup.LayoutParams params = (ViewGroup.LayoutParams)
                content.getLayoutParams();
        // The content height is the screen height minus 68 dp.
        params.height = Utils
                .getScreenHeight(this
                        .getActivity()) -
                (int) Utils.dpToPx(getActivity(), 68);
        rootView.findViewById(R.id.m0).setLayoutParams(params);

        FrameLayout contentLayout =
                (FrameLayout) rootView
                        .findViewById(R.id.w0);
        // The web view is created once and reused for later loads until onDestroyView nulls it.
        if (webView == null) {
            webView = new HTML5WebView(getActivity());
        }

        // Clearing first keeps the container to a single child when the same web view is added
        // again.
        contentLayout
                .removeAllViews();
        contentLayout.addView(
                webView.getLayout(),
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // Each load installs a fresh callback, and with it a fresh finished flag.
        webView.setCallback(new HTML5WebView.Callback() {
            boolean finished = false;

            @Override
            public synchronized void onVideoFound(final String playUrl, final String imgUrlIfAvailable) {
                if (finished) {
                    return;
                }
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPlayDialog(playUrl, imgUrlIfAvailable);
                        }
                    });
                }

            }

            @Override
            public void onUrlLoaded(String targetUrl, String imgUrlIfAvailable) {
                // Front insertion keeps the newest URL first; the count label shows the list size
                // after each report. The web view reports from its own thread, so the list the
                // adapter shows changes on the main thread.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                urls.add(0, targetUrl);
                                adapter.notifyDataSetChanged();
                                countView.setText("" + urls.size());
                            } catch (Exception e) {

                            }

                        }
                    });
                }

            }
        });


        // A pending window request takes the web view instead of url; the field then shows the web
        // view's current URL, and url is not loaded.
        if (pendingMessage != null) {
            WebView.WebViewTransport transport = (WebView
                    .WebViewTransport) pendingMessage.obj;
            transport.setWebView(webView);
            pendingMessage.sendToTarget();

            pendingMessage = null;


            EditText editText2 = (EditText) rootView
                    .findViewById(R.id.P1);
            editText2
                    .setText(webView.getUrl());

        } else {
            webView.loadUrl(url);
        }

    }

    /**
     * The dialog's title is "PlayUrl" and its message is the URL. Cancelling does nothing, while
     * the positive button starts the player for a result with request code 1114, using the trimmed
     * URL as data, the page URL as "web" when known, and thumb as "thum" when non-empty.
     */
    public void showPlayDialog(final String playUrl, final String thumb) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("PlayUrl").setMessage(
                        playUrl)

                .setOnCancelListener(new DialogInterface.OnCancelListener() {


                    public void onCancel(DialogInterface dialog) {
                    }

                })

                .setPositiveButton(
                        android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();

                                Intent intent = new Intent(getActivity(),
                                        Utils.getVideoPlayActivityClass());
                                intent.setData(
                                        Uri.parse(playUrl.trim()));

                                if (webView != null && webView.getUrl() != null) {
                                    intent.putExtra("web", webView.getUrl());
                                }
                                //send thumb
                                if (!TextUtils.isEmpty(thumb)) {
                                    intent.putExtra("thum", thumb);
                                }

                                startActivityForResult(
                                        intent,
                                        1114);

                            }
                        }).create();
        dialog.show();
    }


    /**
     * Returns the field set by setIntent, not the activity's intent.
     */
    private Intent getIntent() {
        return intent;
    }

    public void setPendingMessage(Message pendingMessage) {
        this.pendingMessage = pendingMessage;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.q,
                    container, false);
        }

        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The web view is destroyed and dropped while rootView is kept, so the next loadUrl builds
        // a new one.
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
        }
        webView = null;

    }

    @Override
    public void onPause() {
        // Pause and resume are forwarded only while a web view exists.
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Lists the reported URLs; tapping a row offers to play that URL.
     */
    public class ListReAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList items = new ArrayList();
        Context context;
        public final int itemLimit = 12;

        /**
         * The list is stored by reference, so additions made in onUrlLoaded show here after
         * notifyDataSetChanged.
         */
        public ListReAdapter(ArrayList<String> list, Context context) {
            this.items = list;
            this.context = context;
        }


        class ListHolder extends RecyclerView.ViewHolder {
            View container;
            TextView titleView;

            public ListHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.r0);
                titleView = (TextView) itemView.findViewById(R.id.V1);
            }
        }


        private void bindItem(ListHolder holder, int pos) {

            // Guards against a position beyond the list, leaving the row unbound.
            if (pos >= items.size()) {
                return;
            }

            final String url = (String) items.get(pos);
            holder.titleView.setText("" + url);

            holder.container
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPlayDialog(url);
                        }

                    });

        }

        /**
         * Unlike the fragment's dialog, this one starts the player with startActivity, so no
         * result comes back. The thumbnail comes from the web view's last image URL rather than
         * from a parameter.
         */
        private void showPlayDialog(final String url) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("PlayUrl").setMessage(
                            url)

                    .setOnCancelListener(new DialogInterface.OnCancelListener() {


                        public void onCancel(DialogInterface dialog) {
                        }

                    })

                    .setPositiveButton(
                            android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();

                                    Intent intent = new Intent(context,
                                            Utils.getVideoPlayActivityClass());
                                    intent.setData(
                                            Uri.parse(url.trim()));

                                    if (webView != null && webView.getUrl() != null) {
                                        intent.putExtra("web", webView.getUrl());
                                    }
                                    //send thumb
                                    if (webView != null && webView.getLastImgUrl() != null) {
                                        intent.putExtra("thum", webView.getLastImgUrl());
                                    }

                                    context.startActivity(intent);


                                }
                            }).create();
            dialog.show();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only ListHolder rows are bound; onCreateViewHolder creates ListHolder for every view
            // type.
            if (holder instanceof ListHolder) {
                bindItem((ListHolder) holder, position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.F, parent, false);
            return new ListHolder(itemView);
        }
    }
}
