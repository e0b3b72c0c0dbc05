/*
 * Request to generate a payment slip for one communication record. It holds that record's key
 * parts plus a debt-query id, and turns them into composite keys.
 */
package br.com.ralronex.tributos.dto.comunicadocadastro;

import br.com.ralronex.tributos.domain.ComunicadoCadastroId;
import br.com.ralronex.tributos.domain.ComunicadoId;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ComunicadoCadastroGeraBoletoRequest {
    private Long entidade;
    private Long exercicio;
    private Long idComunicado;
    private Long sequencia;
    private Long idConsultaDebito;

    /**
     * Builds the four-part key from entidade, exercicio, idComunicado and sequencia;
     * idConsultaDebito is not part of it.
     */
    public ComunicadoCadastroId toComunicadoCadastroId() {
        return ComunicadoCadastroId.of(entidade, exercicio, idComunicado, sequencia);
    }

    /**
     * Drops sequencia and keeps the first three parts, giving the key of the parent communication.
     */
    public ComunicadoId toComunicadoId() {
        return ComunicadoId.of(entidade, exercicio, idComunicado);
    }
}
