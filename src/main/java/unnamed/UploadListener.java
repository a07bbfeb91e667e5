package unnamed;

/**
 * Receives the outcome of an Uploader run on the upload thread. The caller of Uploader implements
 * it.
 */
public interface UploadListener {
    public void onSuccess();

    public void onResponseError(int responseCode);

    public void onError(Exception error);

    public void onFinished();
}
