package com.bririzo.merp.enterprise.dto.response;

import java.io.Serializable;

/**
 * Result of check_version. No caller reads its fields.
 */
public class CheckVersionResponse implements Serializable {
}
