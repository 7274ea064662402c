package fensalix.sleep.models;

/**
 * A request or response body of the server that the app passes on as a whole.
 */
public class RevenueModel {
}
