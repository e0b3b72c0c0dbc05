/*
 * Carries a registered certificate's file name, CNPJ, validity end date and vigente flag, or an
 * empty result built by naoCadastrado.
 */
package br.com.ralronex.tributos.dto.sisobra;

import java.time.LocalDate;

public record CertificadoSisObraInfoDTO(boolean cadastrado,
                                        String nomeArquivo,
                                        String cnpj,
                                        LocalDate validoAte,
                                        boolean vigente) {

    /**
     * Represents the case where nothing is registered: both flags are false and every other field
     * is null.
     */
    public static CertificadoSisObraInfoDTO naoCadastrado() {
        return new CertificadoSisObraInfoDTO(false, null, null, null, false);
    }
}
