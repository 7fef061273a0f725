/*
 * Callback pair through which identity certification reports success or a failure message.
 */
package com.zennotec.home.certify;

public interface CertifyListener {

	void certifySuccess();

	void certifyFail(String info);

}
