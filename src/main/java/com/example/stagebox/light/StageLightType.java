package com.example.stagebox.light;

// Sent by ordinal (writeEnum), so the order is part of the protocol.
public enum StageLightType {
    LASER,
    DISCO_BALL
}
