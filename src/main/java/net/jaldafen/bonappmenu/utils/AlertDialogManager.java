package net.jaldafen.bonappmenu.utils;

/**
 * ActivityMenu only holds an instance of it; its dialogs are ActivityMenu's own.
 */
public class AlertDialogManager {
}
