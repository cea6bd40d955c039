// Stand-in for the platform's IFormView: an open form.
package kd.bos.form;

public interface IFormView {
    void close();

    <T> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    IFormView getViewNoPlugin(String pageId);

    void hideLoading();

    void returnDataToParent(Object data);

    void showConfirm(String msg, MessageBoxOptions options);

    void showErrorNotification(String msg);

    void showForm(FormShowParameter parameter);

    void showLoading(Object text);

    void showTipNotification(String msg);

    void updateView();

    void updateView(String key);
}
