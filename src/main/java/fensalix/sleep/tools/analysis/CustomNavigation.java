package fensalix.sleep.tools.analysis;

/** Screens and dialogs the user opens. */
public enum CustomNavigation implements FIREvent {
    profile, rerollDialog, nextBuilding, eventDialog, buildingInfo, bigCity
}
