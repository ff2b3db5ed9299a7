package me.thisone.app.model.networks;

/**
 * Empty type with no fields or behaviour of its own.
 */
public class BaseResponse {
}
