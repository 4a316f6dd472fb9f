/*
 * A fixed set of activity kinds, from no movement to travel in a vehicle.
 */
package com.sollevel.types;

/**
 * The user's detected physical activity, recorded with telemetry.
 */
public enum ActivityType
{
    STILL,
    TILTING,
    ON_FOOT,
    WALKING,
    RUNNING,
    ON_BICYCLE,
    IN_VEHICLE
}
