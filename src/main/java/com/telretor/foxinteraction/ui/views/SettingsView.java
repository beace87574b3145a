/*
 * Settings screen contract that adds nothing beyond the base View.
 */
package com.telretor.foxinteraction.ui.views;

import com.telretor.foxinteraction.system.mvp.View;

public interface SettingsView extends View {
}
