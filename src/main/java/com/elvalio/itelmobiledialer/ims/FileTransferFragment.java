package com.elvalio.itelmobiledialer.ims;

import android.support.v4.app.Fragment;

/** The attachment pad; its options (camera, video, gallery, file) come with file transfer. */
public final class FileTransferFragment extends Fragment {
}
