package app.epg;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Checks a peer certificate chain against a host name. Rejection is reported by throwing
 * SSLPeerUnverifiedException.
 */
public abstract class CertificateChecker {

	/**
	 * Processes the given certificate <code>chain</code> for the host name,
	 * or throws an {@link SSLPeerUnverifiedException}.
	 */
	public abstract List<Certificate> verifyChain(
		List<Certificate> chain,
		String hostname) throws SSLPeerUnverifiedException;
}
