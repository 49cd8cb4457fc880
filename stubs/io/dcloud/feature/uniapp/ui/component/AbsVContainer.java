// Stand-in for the uni-app host's container component, a component's parent (plain).
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
