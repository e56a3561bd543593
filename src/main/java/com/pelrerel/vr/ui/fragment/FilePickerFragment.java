/*
 * Lets the user browse device storage and pick a subtitle file, then returns its path to the
 * calling activity as the result. Each listing is built on a background thread through
 * GlobalApplication.runAsync. It is then copied into items, the list the adapter was built with,
 * on the main thread, and currentPath and atRoot are updated at the same moment. loadStorageRoots
 * shows the storage roots, and loadFolder shows one directory: a parent entry, then subfolders,
 * then subtitle files. The adapter callback either hands a file to returnResult or starts another
 * load, and goBack walks upward the same way.
 */
package com.pelrerel.vr.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrerel.vr.GlobalApplication;
import com.pelrerel.vr.R;
import com.pelrerel.vr.common.AndroidDevices;
import com.pelrerel.vr.common.Strings;
import com.pelrerel.vr.common.Utils;
import com.pelrerel.vr.data.FolderInfoData;
import com.pelrerel.vr.ui.adapter.FilePickerListReAdapter;

import java.io.File;
import java.util.ArrayList;

import org.videolan.libvlc.util.Extensions;
import org.videolan.medialibrary.media.MediaWrapper;

public class FilePickerFragment extends Fragment {


    /**
     * Raw list of FolderInfoData; its contents are replaced only inside main-thread runnables,
     * never reassigned, so the adapter keeps seeing the same object.
     */
    private ArrayList items = new ArrayList();
    private FilePickerListReAdapter adapter;
    /**
     * True while the storage-root list is shown; goBack then finishes the activity instead of
     * moving up.
     */
    public boolean atRoot;
    public String currentPath;
    /**
     * Set only through setFolder; onCreate and getTitle read it, and no listing changes it.
     */
    public FolderInfoData currentFolder;
    /**
     * The path that was current before the latest click on an existing entry; when empty, the
     * parent entry leads back to the roots.
     */
    public String lastPath;
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Read once when the class loads, so isTopLevel compares against this snapshot while
     * loadStorageRoots queries the directories afresh each time.
     */
    private static String[] rootPaths = AndroidDevices.getStorageDirectories();


    /**
     * 异步加载指定目录下的文件和文件夹（支持常见字幕文件），不递归
     */
    public void loadFolder(final String path) {
        GlobalApplication.runAsync(new Runnable() {
            @Override
            public void run() {
                // The listing is built apart and handed to items, the list the adapter was built
                // with, on the main thread, where the view reads it.
                final ArrayList folderItems = new ArrayList();
                try {
                    // Wrapped in a try because new File(null) throws a NullPointerException; for a
                    // null path the listing simply has no parent entry. For "/" getParent gives
                    // null, so the entry holds a null path.
                    FolderInfoData parentItem = new FolderInfoData();
                    // 667 marks the entry that leads to the parent directory
                    parentItem.setType(667);
                    parentItem.setPath(getParentPath(path));
                    parentItem.setName(" ......");
                    folderItems.add(parentItem);
                } catch (Exception e) {

                }

                ArrayList fileItemList = new ArrayList();
                // listFiles returns null when the path is not a readable directory; the listing
                // then holds only the parent entry.
                File[] filesArray = new File(path).listFiles();
                if (filesArray != null) {
                    for (File fileItem : filesArray) {
                        if (fileItem.isDirectory()) {
                            String fileItemPath = fileItem.getAbsolutePath();
                            FolderInfoData item = new FolderInfoData();
                            item.setPath(fileItemPath);
                            // The primary external storage directory is shown under the R.string.g
                            // label instead of its last path segment.
                            if (TextUtils.equals(AndroidDevices.EXTERNAL_STORAGE_DIRECTORY, fileItemPath)) {
                                item.setName(GlobalApplication.getInstance().getResources()
                                        .getString(R.string.g));
                            } else {
                                item.setName(new File(fileItemPath).getName());
                            }

                            folderItems.add(item);
                        } else if (fileItem.isFile()) {
                            try {

                                // The suffix is "." plus what Utils.getFileExtension returns, so
                                // an extension of "srt" is checked as ".srt"; files whose suffix
                                // is not in Extensions.SUBTITLES are skipped, and a failure while
                                // reading the name drops only that file.
                                String extension = Utils.getFileExtension(fileItem.getName());
                                String suffix = "." + extension;
                                if (!Extensions.SUBTITLES.contains(suffix)
                                        ) {
                                    continue;
                                }
                                FolderInfoData item = new FolderInfoData();
                                item.setName(fileItem.getName());
                                item.setPath(fileItem.getAbsolutePath());
                                fileItemList.add(item);
                            } catch (Exception e) {

                            }
                        }
                    }
                }

                // Files go after all folders, giving the order: parent entry, folders, subtitle
                // files, each group in listFiles order.
                folderItems.addAll(fileItemList);

                GlobalApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        items.clear();
                        items.addAll(folderItems);
                        adapter.notifyDataSetChanged();
                        // currentPath changes only once the listing is shown; the click handler
                        // reads it to decide where the parent entry leads.
                        currentPath = path;
                        // Any folder listing clears atRoot, even when the folder is a storage
                        // root.
                        atRoot = false;
                    }
                });

            }
        });
    }

    /**
     * 读取分区列表
     */
    public void loadStorageRoots() {
        GlobalApplication.runAsync(new Runnable() {
            @Override
            public void run() {

                final ArrayList rootItems = new ArrayList();
                // Only roots that exist are listed, and the root list has no parent entry.
                for (String pathItem : AndroidDevices.getStorageDirectories()) {

                    File file = new File(pathItem);
                    if (file.exists()) {
                        FolderInfoData item = new FolderInfoData();
                        item.setPath(pathItem);
                        if (TextUtils.equals(AndroidDevices.EXTERNAL_STORAGE_DIRECTORY, pathItem)) {
                            item.setName(GlobalApplication.getInstance().getResources()
                                    .getString(R.string.g));
                        } else {
                            item.setName(new File(pathItem).getName());
                        }

                        rootItems.add(item);
                    }

                }

                GlobalApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        items.clear();
                        items.addAll(rootItems);
                        adapter.notifyDataSetChanged();
                        // With currentPath null, isTopLevel reports true and a later parent entry
                        // also leads back here.
                        currentPath = null;
                        atRoot = true;
                    }
                });
            }
        });


    }


    /**
     * Three cases: at the root list the activity finishes; at the primary external storage the
     * root list is reloaded; otherwise the parent of currentPath is listed.
     */
    public void goBack() {
        if (atRoot) {
            getActivity().finish();
        } else if (TextUtils.equals(
                Strings.stripFileScheme(currentPath), AndroidDevices.EXTERNAL_STORAGE_DIRECTORY)) {
            currentPath = null;
            atRoot = true;
            items.clear();
            loadStorageRoots();
        } else {
            loadFolder(getParentPath(currentPath));
        }

    }

    /**
     * 是否为顶级目录，为顶级则后退时回到分区列表
     */
    protected boolean isTopLevel() {
        // A "file" path is top level unless its stripped form starts with one of rootPaths. Any
        // other path counts as top level only when it is shorter than 7 characters: "/mnt" (4) is
        // top level, but "/storage/emulated/0" is not.
        if (currentPath == null)
            return true;
        else if (currentPath.startsWith("file")) {
            String stripFilePath = Strings.stripFileScheme(currentPath);

            for (String rootPath : rootPaths) {
                if (stripFilePath.startsWith(rootPath)) {
                    return false;
                }
            }
            return true;
        }

        return currentPath.length() < 7;
    }

    protected String getRootTitle() {
        return getString(R.string.e);
    }

    /**
     * Returns null for a path with no parent such as "/", and throws for a null path.
     */
    protected String getParentPath(String path) {
        return new File(path).getParent();
    }

    /**
     * At the root list the title is R.string.e; with currentFolder set, it is R.string.g for the
     * primary external storage and the folder's path otherwise; without one it is currentPath,
     * which may be null.
     */
    public String getTitle() {
        if (atRoot)
            return getRootTitle();
        else {
            if (currentFolder != null) {
                //列目录时的根目录
                if (TextUtils.equals(AndroidDevices.EXTERNAL_STORAGE_DIRECTORY,
                        Strings.stripFileScheme(currentPath))) {
                    return getString(R.string.g);
                }
                return currentFolder.getPath();
            }
        }
        return currentPath;
    }

    public boolean isAtRoot() {
        return atRoot;
    }

    /**
     * 保存文件路径，返回给播放器
     */
    void returnResult(String path) {
        // The chosen path travels in the "sub_mrl" extra of a PICK intent with RESULT_OK, and the
        // activity finishes right after.
        Intent intent = new Intent("android.intent.action.PICK");
        intent.putExtra("sub_mrl", path);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();

    }

    public void setFolder(FolderInfoData folder) {
        currentFolder = folder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            if (currentFolder != null) {
                Uri mrl = Uri.parse(currentFolder.getPath());
                // A current folder with an http scheme clears the activity's intent; any parse
                // failure is ignored.
                if (mrl == null || (TextUtils.equals(mrl.getScheme(), "http"))) {
                    getActivity().setIntent(null);
                }
            }
        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);
        // Computed from currentPath at creation; afterwards each listing sets it.
        atRoot = isTopLevel();
        adapter = new FilePickerListReAdapter(getActivity(), -1,
                items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is kept across view recreation, and only the list wiring below is
        // redone.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.o,
                    container, false);
        }

        recyclerView = rootView.findViewById(R.id.z0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setCallback(new FilePickerListReAdapter.Callback() {
            @Override
            public void onItemClick(int pos) {
                try {
                    // A stale position makes get throw, and the catch below ignores the click; a
                    // parent entry with a null path is dropped the same way by new File(null).
                    FolderInfoData item = (FolderInfoData) items.get(pos);
                    File file = new File(item.getPath());
                    // An existing regular file ends the pick at once.
                    if (file.exists() && file.isFile()) {
                        returnResult(item.getPath());
                        return;
                    }


                    if (file.exists()) {
                        // The parent entry (type 667) leads back to the storage-root list when
                        // there is no current path, the current path is top level or the primary
                        // external storage, or the previous path was empty; every other existing
                        // entry is opened as a folder.
                        if (item.getType() == 667 &&
                                TextUtils.isEmpty(currentPath)) {
                            loadStorageRoots();
                        } else if (item.getType() == 667 &&
                                isTopLevel()) {
                            loadStorageRoots();
                        } else if (item.getType() == 667 &&
                                TextUtils.isEmpty(lastPath)) {
                            loadStorageRoots();
                        } else if (item.getType() == 667 &&
                                TextUtils.equals(AndroidDevices.EXTERNAL_STORAGE_DIRECTORY, currentPath)) {
                            loadStorageRoots();
                        } else {
                            loadFolder(item.getPath());
                        }
                        // Recorded right after the load is started, while currentPath still holds
                        // the folder the click came from, because the asynchronous load changes
                        // currentPath only later.
                        lastPath = currentPath;
                    } else {
                        Toast.makeText(getActivity(), "Not Found", Toast.LENGTH_SHORT)
                                .show();
                    }

                } catch (Exception e) {

                }

            }
        });


        // Each new view starts from the storage-root list, whatever atRoot was set to in onCreate.
        loadStorageRoots();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(getTitle());
    }
}
