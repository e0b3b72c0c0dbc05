/*
 * Holds property characteristics together with CIB integration state, with defaults so a fresh
 * instance means not yet sent.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.Bice;
import br.com.ralronex.tributos.domain.CibStatusIntegracao;
import br.com.ralronex.tributos.domain.DestinacaoImovel;
import br.com.ralronex.tributos.domain.PadraoConstrutivo;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class CibInfoDTO {
    private DestinacaoImovel destinacaoImovel;
    private PadraoConstrutivo padraoConstrutivo;
    private Long qtdGaragem;
    private Boolean temPiscina = Boolean.FALSE;
    private Bice bice;
    private String cib;
    /**
     * New instances start as NAO_ENVIADO until a sync sets another status.
     */
    private CibStatusIntegracao cibStatusIntegracao = CibStatusIntegracao.NAO_ENVIADO;
    private LocalDateTime cibDataSincronizacao;
    private Boolean naoEnviarCib = Boolean.FALSE;
}
