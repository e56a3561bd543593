/*
 * Shows one folder's media list: setUpContent reads the "folder" path from the launching intent,
 * builds a VideoFolderListFragment filtered to that path's parent directory (in audio mode if
 * asked), and places it in the content frame. Header clicks go through one listener, which either
 * goes back or opens a lazily built option dialog whose sort choices set the sort type through
 * MainActivity and refresh the fragment.
 */
package com.pelrerel.vr.ui

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.pelrerel.vr.R
import com.pelrerel.vr.common.FragmentAppCompatManager
import com.pelrerel.vr.databinding.ActivityFolderBinding
import com.pelrerel.vr.dialog.OptionMenuDialog
import com.pelrerel.vr.ui.fragment.VideoFolderListFragment
import java.io.File
import mun.common.manager.LogManager

class FolderListActivity : AbstractBaseActivity() {
    private lateinit var binding: ActivityFolderBinding
    private var folderFragment: VideoFolderListFragment? = null
    private var fragmentAdded = false
    private var optionMenu: OptionMenuDialog? = null
    /**
     * One listener instance is shared by both header images, so handleClick tells them apart by
     * view id.
     */
    private val clickListener = View.OnClickListener { view: View -> handleClick(view) }

    override fun onPreCreate(savedInstanceState: Bundle?) = Unit

    override fun setUpContent(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_folder)
        setContentView(binding.root)
        binding.headerEndImage.setOnClickListener(clickListener)
        binding.headerStartImage?.setOnClickListener(clickListener)

        // Without an intent or a "folder" extra the method returns here, leaving folderFragment
        // null and fragmentAdded false; the sort callbacks then refresh nothing because they go
        // through folderFragment?.
        val intent = getIntent() ?: return
        val folderPath = intent.getStringExtra("folder") ?: return
        // For "/sdcard/Movies/Trip/a.mp4" parentPath is "/sdcard/Movies/Trip" and folderName below
        // is "Trip"; a path with no parent gives an empty parentPath.
        val parentPath = File(folderPath).parent ?: ""
        val folderName = try {
            File(parentPath).name
        } catch (e: Exception) {
            parentPath
        }

        LogManager.debug(className, "$folderName, $parentPath")

        folderFragment = VideoFolderListFragment()
        folderFragment?.setFilter(folderName, parentPath)
        folderFragment?.setAutoLoad(true)
        // The "isAudio" extra switches the fragment to audio. It defaults to false.
        if (intent.getBooleanExtra("isAudio", false)) {
            folderFragment?.setAudioMode()
        }

        val containerId: Int = binding.contentFrame.id
        FragmentAppCompatManager(this, containerId).replaceFragment(folderFragment)
        fragmentAdded = true
    }

    private fun handleClick(view: View) {
        if (view.id == R.id.f) {
            onBackPressed()
        } else if (view.id == R.id.v) {
            try {
                // The dialog is built on the first click and then reused, so its listener keeps
                // calling the same folderFragment.
                if (optionMenu == null) {
                    optionMenu = OptionMenuDialog(activity, R.style.b,
                        object : OptionMenuDialog.OptionDialogItemClickListener {
                            override fun onSortAz() {
                                MainActivity.setSortType(MainActivity.SORTTPYE.SORT_TYPE_ZA)
                                folderFragment?.refreshAdapter()
                            }

                            override fun onSortZa() {
                                MainActivity.setSortType(MainActivity.SORTTPYE.SORT_TYPE_AZ)
                                folderFragment?.refreshAdapter()
                            }

                            override fun onSortDate() {
                                MainActivity.setSortType(MainActivity.SORTTPYE.SORT_TYPE_DT)
                                folderFragment?.refreshAdapter()
                            }

                            override fun onSortDb() {
                                MainActivity.setSortType(MainActivity.SORTTPYE.SORT_TYPE_DB)
                                folderFragment?.refreshAdapter()
                            }
                        })
                }
                if (optionMenu?.isShowing == true) {
                    optionMenu?.dismiss()
                }
                // While the fragment is refreshing the dialog is not shown; a dialog already
                // showing was dismissed above, so such a click only closes it.
                if (folderFragment?.isRefreshing == true) {
                    return
                }
                optionMenu?.show()
            } catch (e: Exception) {
            }
        }
    }

    companion object
}
