package app.launcher;

import com.squareup.wire.Wire;

public final class WireProvider {
	// shared Wire instance for protobuf conversion
	private static final Wire wire = new Wire();

	public static Wire getWire() {
		return wire;
	}

}
