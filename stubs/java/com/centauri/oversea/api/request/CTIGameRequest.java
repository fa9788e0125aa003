package com.centauri.oversea.api.request;

/**
 * Stand-in for the billing SDK's game-currency request.
 */
public class CTIGameRequest extends CTIBaseRequest {
}
