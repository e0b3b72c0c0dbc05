/*
 * PropertyEditor that turns numeric text such as "2" into TipoCadastro.MOBILIARIO.
 */
package br.com.ralronex.tributos.domain;

import java.beans.PropertyEditorSupport;

public class TipoCadastroEditor extends PropertyEditorSupport {

    @Override
    public void setAsText(String text) {
        // Non-numeric text makes Long.valueOf throw NumberFormatException before any lookup.
        final Long tipoCadastro = Long.valueOf(text);
        super.setValue(TipoCadastro.fromValue(tipoCadastro));
    }
}
