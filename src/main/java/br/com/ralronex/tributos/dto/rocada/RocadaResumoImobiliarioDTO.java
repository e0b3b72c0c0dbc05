/*
 * Holds one resumo imobiliário row for a roçada, pairing an update type with location entities, a
 * lot identifier, the related cadastro and the lot area. It has no conversion logic; Lombok
 * generates accessors, equality and a no-argument constructor.
 */
package br.com.ralronex.tributos.dto.rocada;

import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.dto.CadastroGeralResponseDTO;
import br.com.ralronex.tributos.enums.rocada.TipoAtualizacaoResumoImobiliarioRocada;

import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class RocadaResumoImobiliarioDTO {
    private TipoAtualizacaoResumoImobiliarioRocada tipoAtualizacao;

    /**
     * The location fields hold domain entities directly, not DTOs, so equality and toString also
     * run through those entities.
     */
    private Distrito distrito;

    private Setor zona;

    private SetorQuadra quadra;

    private String lote;

    private CadastroGeralResponseDTO cadastro;

    private BigDecimal areaLote;
}
