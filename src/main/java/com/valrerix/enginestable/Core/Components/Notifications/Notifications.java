/*
 * Holds pairs of notification channel ids and display names. The builder service uses one pair for
 * build progress and the other for result notices.
 */
package com.valrerix.enginestable.Core.Components.Notifications;

public class Notifications {
    public String marketPlaceCI = "market_place";
    public String marketPlaceCN = "MarketPlace";

    public String packageBuilderCI = "package_builder";
    public String packageBuilderCN = "CloudBuild";
}
