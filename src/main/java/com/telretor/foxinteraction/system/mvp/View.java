package com.telretor.foxinteraction.system.mvp;

import android.content.Context;
import android.content.Intent;

/**
 * What a presenter may ask of its view: a Context and the launching Intent.
 */
public interface View {

    Context getContext();

    Intent getIntent();
}
