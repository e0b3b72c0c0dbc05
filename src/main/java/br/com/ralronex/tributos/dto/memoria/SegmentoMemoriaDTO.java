/*
 * Converts a memory-stored property segment between its persistence entity and a transfer object
 * in both directions. from reads one entity into the DTO, splitting its composite key into id and
 * idKey; toEntity reverses that, rebuilding the key and turning grouped answers into answer
 * entities tied to the new segment. The directions are not symmetric, since from leaves
 * respostasSegmento as an empty list.
 */
package br.com.ralronex.tributos.dto.memoria;

import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.memoria.ImobiliarioSegmentoMemoria;
import br.com.ralronex.tributos.domain.memoria.ImobiliarioSegmentoMemoriaId;
import br.com.ralronex.tributos.domain.memoria.RespostaSegmentoMemoria;
import br.com.ralronex.tributos.dto.cadastroimobiliario.SituacaoSegmentoDTO;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

import static java.lang.Boolean.FALSE;
import static java.math.BigDecimal.ZERO;

@NoArgsConstructor
@Data
public class SegmentoMemoriaDTO {
    private Long id;
    private Long idKey;
    private Long idSegmentoImobiliario;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long sequencia;
    private TipoSegmento tipoSegmento;
    /**
     * Zero area defaults hold only for DTOs built directly; from overwrites them with whatever the
     * entity holds, null included.
     */
    private BigDecimal areaConstruida = ZERO;
    private BigDecimal areaCoberta = ZERO;
    private BigDecimal areaDescoberta = ZERO;
    private SituacaoSegmentoDTO situacao;
    private List<GrupoRespostasDTO> respostasSegmento = new ArrayList<>();
    /**
     * Defaults to false; neither conversion reads or writes it.
     */
    private Boolean delete = FALSE;

    public static SegmentoMemoriaDTO from(ImobiliarioSegmentoMemoria entity) {
        final var dto = new SegmentoMemoriaDTO();

        // The composite key is split: its idKey goes to idKey and its idMemoriaCadastro becomes
        // the DTO's id.
        dto.setIdKey(entity.getId().getIdKey());
        dto.setIdSegmentoImobiliario(entity.getIdSegmentoImobiliario());
        dto.setId(entity.getId().getIdMemoriaCadastro());
        dto.setTipoCadastro(entity.getTipoCadastro());
        dto.setCadastroGeral(entity.getCadastroGeral());
        dto.setSequencia(entity.getSequencia());
        dto.setTipoSegmento(entity.getTipoSegmento());
        dto.setAreaConstruida(entity.getAreaConstruida());
        dto.setAreaCoberta(entity.getAreaCoberta());
        dto.setAreaDescoberta(entity.getAreaDescoberta());
        // Situacao is converted only when the entity has one, so a null leaves the DTO field null.
        Optional.ofNullable(entity.getSituacaoSegmento()).map(SituacaoSegmentoDTO::from).ifPresent(dto::setSituacao);

        return dto;
    }

    public ImobiliarioSegmentoMemoria toEntity() {
        // Rebuilds the composite key from id and idKey, the inverse of the split in from.
        ImobiliarioSegmentoMemoriaId imobiliarioSegmentoMemoriaId = new ImobiliarioSegmentoMemoriaId();
        imobiliarioSegmentoMemoriaId.setIdMemoriaCadastro(this.getId());
        imobiliarioSegmentoMemoriaId.setIdKey(this.getIdKey());

        final var entity = new ImobiliarioSegmentoMemoria();
        entity.setTipoCadastro(this.getTipoCadastro());
        entity.setCadastroGeral(this.getCadastroGeral());
        entity.setSequencia(this.getSequencia());
        entity.setId(imobiliarioSegmentoMemoriaId);
        entity.setIdSegmentoImobiliario(this.getIdSegmentoImobiliario());
        entity.setAreaConstruida(this.getAreaConstruida());
        entity.setAreaCoberta(this.getAreaCoberta());
        entity.setAreaDescoberta(this.getAreaDescoberta());
        Optional.ofNullable(this.getSituacao()).map(SituacaoSegmentoDTO::toEntity).ifPresent(entity::setSituacaoSegmento);
        entity.setTipoSegmento(this.getTipoSegmento());

        // Flattens every group into one answer list, e.g. two groups holding 3 and 1 filled
        // answers add 4 answer entities; empty groups add none.
        this.getRespostasSegmento().forEach(grupoRespostasDTO ->
                grupoRespostasDTO.getRespostasPreenchidas().forEach(resposta -> {
                    final var novaResposta = new RespostaSegmentoMemoria();
                    // The back-reference is set before copying so each answer points to this
                    // segment entity, not just sits in its list.
                    novaResposta.setSegmento(entity);
                    entity.getRespostasSegmento().add(resposta.copyTo(novaResposta));
                })
        );

        return entity;
    }
}
