package sg.com.brabera.mcdonalds.api.captcha;

/** A captcha from the backend: the PNG to show and the hash to send back with the typed answer. */
public class CaptchaAnswer {

	private final String hash;
	private final byte[] image;

	public CaptchaAnswer(String hash, byte[] image) {
		this.hash = hash;
		this.image = image;
	}

	public String getHash() {
		return hash;
	}

	public byte[] getImage() {
		return image;
	}
}
