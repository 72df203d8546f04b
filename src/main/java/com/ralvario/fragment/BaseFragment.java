package com.ralvario.fragment;

import android.support.v4.app.Fragment;

/** Common parent of the menu content fragments. */
public class BaseFragment extends Fragment {
}
