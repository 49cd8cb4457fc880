// Stand-in for the uni-app host's component description (plain; the host fills it from the page).
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
