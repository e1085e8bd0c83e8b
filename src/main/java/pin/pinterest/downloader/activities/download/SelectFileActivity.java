/*
 * Lets the user browse directories and pick one as the download folder. initView loads the storage
 * volumes. With more than one volume the list starts at the volume roots, kept in volumeRoots;
 * otherwise it starts at the subdirectories of the base path. Tapping an item moves down a level,
 * and removable roots first go through a confirmation dialog. Back moves up a level or returns to
 * the volume list. OK saves currentPath to preferences and to the download config. currentPath,
 * currentFiles and adapter.files are updated together so the list always shows the current level.
 */
package pin.pinterest.downloader.activities.download;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.sysazo.downloader.DownloadConfig;
import com.sysazo.downloader.DownloadManager;
import com.mobile.utils.SPUtils;

import app.download.core.ConfigUpdateTask;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pin.pinterest.downloader.base.PBaseActivity;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.utils.DownloadUtil;
import pin.pinterest.downloader.utils.FileUtil;
import pin.pinterest.downloader.utils.StorageUtil;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.Logger;
import common.AppHelper;

public class SelectFileActivity extends PBaseActivity implements AdapterView.OnItemClickListener {

  @Bind(R.id.tv_cancle) public TextView tv_cancle;
  @Bind(R.id.tv_ok) public TextView tv_ok;
  @Bind(R.id.lv_filepath) public ListView lv_filepath;
  @Bind(R.id.tv_title) public TextView tv_title;
  public String currentPath;
  public FileListAdapter adapter;

	public List<File> volumeRoots = new ArrayList<>();
	public List<File> currentFiles = new ArrayList<>();
	public List<StorageUtil.Volume> volumes = null;

  @Override public int getLayoutId() {
    return R.layout.a_activity_select_file;
  }

	/**
	 * Returns FileUtil's listing filtered to non-hidden directories, or null if the listing
	 * throws. The adapter's getCount treats a null list as empty.
	 */
	public final List<File> listSubDirs(String path) {
		try {
			return FileUtil.getFileListByDirPath(path, new FileFilter() {
				@Override public boolean accept(File pathname) {
					return !pathname.isHidden() && pathname.isDirectory();
				}
			});
		} catch (Exception e) {
			Logger.d(e);
		}

		return null;
	}

	/**
	 * Matches whole path strings only, so a subfolder of an SD card root gives false. It also
	 * gives false while volumes is still null.
	 */
	public final boolean isRemovablePath(String dir) {
		if (volumes != null) {
			for (StorageUtil.Volume v : volumes) {
				if (dir.equals(v.getPath()) && v.isRemovable()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same exact-path match as isRemovablePath, but only against non-removable volumes.
	 */
	public final boolean isInternalPath(String dir) {
		if (volumes != null) {
			for (StorageUtil.Volume v : volumes) {
				if (dir.equals(v.getPath()) && !v.isRemovable()) {
					return true;
				}
			}
		}
		return false;
	}

  @Override public void onEvent(EventInfo event) {
  }

  @Override public void initView(View rootView) {
    tv_title.setText("/");
		getLayoutInflater();

		volumes = StorageUtil.getVolume(this);
		/** 1.存在多个磁盘 */
		if (volumes.size() > 1) {
			for (StorageUtil.Volume v : volumes) {
				File f = new File(v.getPath());
				currentFiles.add(f);
			}
			volumeRoots = currentFiles;
		}/** 2.主存储卡 */ else {
			// With a single volume, browsing starts at the base path.
			currentPath = FileUtil.getBasePath();
			currentFiles = listSubDirs(currentPath);
		}

    lv_filepath.setOnItemClickListener(this);
    adapter = new FileListAdapter(currentFiles);
    lv_filepath.setAdapter(adapter);
  }

  @Override public void onBackPressed() {
		File dir;
		String parentDir;
		// In multi-volume mode currentPath is still null on the volume list. Both parent values
		// are then null, so the checks below finish the activity.
		if (!TextUtils.isEmpty(currentPath)) {
			parentDir = new File(currentPath).getParent();
			dir = new File(currentPath).getParentFile();
		} else {
			parentDir = null;
			dir = null;
		}

		/** 1.存在多个磁盘 */
		if (volumeRoots.size() > 1) {
			/** 处于磁盘列表时，或已无上级目录时，直接退出 */
			if (parentDir == null || dir == null || currentFiles == volumeRoots) {
				// Exits when there is no parent or when the volume list is already showing.
				finish();
				return;
			}
		} else {
			/** 2.无多个磁盘(<=1)，已无上级目录或已是主目录时，直接退出 */
			if (parentDir == null || dir == null || currentPath.equals(FileUtil.getBasePath())) {
				// With one volume, Back never climbs above the base path.
				finish();
				return;
			}
		}

		// At a volume root the list switches back to volumeRoots, but currentPath keeps the root's
		// path. The title check then sets "/", and the next Back finishes because currentFiles ==
		// volumeRoots.
		if (volumeRoots.size() > 1) {
			/** 3.处于某个磁盘根目录时，回到磁盘列表 */
			if (isInternalPath(currentPath) || isRemovablePath(currentPath)) {
				currentFiles = volumeRoots;
				adapter.files = currentFiles;
				adapter.notifyDataSetChanged();
			}
		}

		/** 4.不是磁盘根目录时，返回上一级目录 */
		if (!isInternalPath(currentPath) && !isRemovablePath(currentPath)) {
			// Example: from /a/b/c, currentPath becomes /a/b and the list shows its
			// subdirectories.
			currentPath = parentDir;
			currentFiles = listSubDirs(currentPath);
			adapter.files = currentFiles;
			adapter.notifyDataSetChanged();
		}

		/** 更新当前目录名 */
		if (parentDir.equals(FileUtil.getBasePath()) || isRemovablePath(currentPath) || isInternalPath(currentPath)) {
			// The title comes from parentDir, the level just moved to. It is "/" at the base path
			// or a volume root, otherwise that parent's folder name.
			tv_title.setText("/");
		} else {
			tv_title.setText(dir.getName());
		}
	}

  /**
   * OK does nothing while currentPath is empty. Otherwise it saves the path only if it exists,
   * sets it on any live DownloadManager config and runs ConfigUpdateTask on that manager's
   * executor. It closes the screen either way.
   */
  @OnClick({ R.id.tv_cancle, R.id.tv_ok, R.id.iv_back }) public void onClick(View view) {
    if (view.getId() == R.id.tv_cancle) {//取消
      finish();
    } else if (view.getId() == R.id.iv_back) {//返回上一级
      onBackPressed();
    } else if (view.getId() == R.id.tv_ok && !TextUtils.isEmpty(currentPath)) {//确定
      File currentFile = new File(currentPath);
      if (currentFile.exists()) {
        SPUtils.put("download_path", currentPath);
        DownloadManager downloadManager = DownloadManager.getInstance();
        DownloadConfig config = downloadManager.config;
        if (config != null) {
          config.path = currentPath;
          downloadManager.executor.execute(new ConfigUpdateTask(downloadManager));
        }
        DownloadUtil.updateDownloadPath();
      }
      finish();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // For a removable root the path is passed to the dialog's confirm listener. This method then
    // leaves currentPath and the list unchanged.
    if (adapter.files.get(position).isDirectory()) {
			String curDir = adapter.files.get(position).getAbsolutePath();
			if (isRemovablePath(curDir)) {
				PCustomDialog pCustomDialog = new PCustomDialog();
				pCustomDialog.context = this;
				pCustomDialog.titleText = null;
				pCustomDialog.messageText = AppHelper.getString(R.string.dialog_choice_download_sdcard_warning);
				pCustomDialog.cancelText = AppHelper.getString(R.string.pin_settings_dialog_cancel);
				pCustomDialog.confirmText = AppHelper.getString(R.string.pin_settings_dialog_ok);
				pCustomDialog.confirmListener = new SdCardConfirmListener(this, curDir);
				pCustomDialog.showInContext();
			} else {
				// Reads currentFiles where the check above read adapter.files; every update
				// assigns both, so they are the same list.
				currentPath = currentFiles.get(position).getAbsolutePath();
				tv_title.setText(currentFiles.get(position).getName());
				currentFiles = listSubDirs(currentPath);
				adapter.files = currentFiles;
				adapter.notifyDataSetChanged();
			}
		}
  }

  /**
   * Shows one row per File. getCount gives 0 for a null list, and an item's id is its position.
   */
  public class FileListAdapter extends BaseAdapter {
    public List<File> files;

    public FileListAdapter(List<File> files) {
      this.files = files;
    }

    @Override public int getCount() {
      return files == null ? 0 : files.size();
    }

    @Override public Object getItem(int position) {
      return files.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        // Inflates a row only when no recycled view is passed in; the text view is looked up on
        // every call.
        convertView = AppHelper.inflate(R.layout.layout_select_file_item);
      }
      TextView tv_file_path = convertView.findViewById(R.id.tv_file_path);
			final String path = files.get(position).getAbsolutePath();
			// An internal volume root shows the phone-root string instead of its path.
			if (isInternalPath(path)) {
				tv_file_path.setText(R.string.download_phone_root);
			} else if (isRemovablePath(path)) {
				final String volumeName = files.get(position).getName();
				String label = volumeName;
				try {
					if (StorageUtil.SDCardMap != null) {
						Iterator<Map.Entry<Integer, String>> iter = StorageUtil.SDCardMap.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<Integer, String> entry = iter.next();
							if (TextUtils.equals(volumeName, entry.getValue())) {
								String sdName = AppHelper.getString(R.string.sdcard_name);
								// The folder name is matched against SDCardMap values. Key 0 gives
								// the plain SD card name, and any other key k appends " k" (key 2
								// gives the name plus " 2"). If several entries match, the last
								// one iterated wins. With no match the label stays the folder
								// name.
								label = (entry.getKey() == 0) ? sdName : sdName + " " + entry.getKey();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				tv_file_path.setText(label);
			} else {
				// Ordinary directories show just their own name.
				tv_file_path.setText(files.get(position).getName());
			}

      return convertView;
    }
  }
}
