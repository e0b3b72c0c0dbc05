/*
 * Lists the tabs of the registration form as constants. Each one carries a tab code equal to its
 * own constant name and a display label, and Lombok generates the constructor and getters.
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum AbaCamposObrigatoriosCadastroEnum {
    LOCALIZACAO("LOCALIZACAO", "Localização"),
    PROPRIETARIOS("PROPRIETARIOS", "Proprietários"),
    DADOSEMPRESA("DADOSEMPRESA", "Dados Empresa"),
    INFORMACOESBUROCRATICAS("INFORMACOESBUROCRATICAS", "Informações Burocráticas"),
    INFORMACOESFISICAS("INFORMACOESFISICAS", "Informações Físicas"),
    DADOSCOMPLEMENTARES("DADOSCOMPLEMENTARES", "Dados Complementares"),
    PROFISSIONAIS("PROFISSIONAIS", "Profissionais");

    /**
     * Holds the same text as name(), so either can serve as the tab key.
     */
    private final String aba;
    private final String descricao;
}
