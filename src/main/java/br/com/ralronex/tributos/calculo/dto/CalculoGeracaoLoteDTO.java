/*
 * Maps a batch generation request between its DTO and entity, including its filter, grouping and
 * ordering lists. toEntity copies the scalar fields, fills in a missing user and date with
 * defaults, and converts each child DTO with the new entity as its parent. of copies the entity
 * back and maps each child list through the child DTOs' of methods.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLote;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class CalculoGeracaoLoteDTO {
    private Long id;
    private Long idCalculo;
    @NotBlank
    @Size(max = 400)
    private String descricao;

    private Long quantidadePorLote;
    private String usuario;
    private LocalDate dataGeracao;
    /**
     * Lists start empty so toEntity can stream them even when a request leaves them out.
     */
    private List<CalculoGeracaoLoteFiltroDTO> filtros = new ArrayList<>();
    private List<CalculoGeracaoLoteAgrupamentoDTO> agrupamentos = new ArrayList<>();
    private List<CalculoGeracaoLoteOrdenacaoDTO> ordenacoes = new ArrayList<>();

    public CalculoGeracaoLote toEntity(Calculo calculo) {
        var calculoGeracaoLote = new CalculoGeracaoLote();
        calculoGeracaoLote.setId(getId());
        calculoGeracaoLote.setCalculo(calculo);
        calculoGeracaoLote.setDescricao(getDescricao());
        calculoGeracaoLote.setQuantidadePorLote(getQuantidadePorLote());
        // A null, empty or whitespace-only user falls back to the user returned by
        // SecurityUtils.getUserAise.
        if (StringUtils.isBlank(getUsuario())) {
            calculoGeracaoLote.setUsuario(SecurityUtils.getUserAise());
        } else {
            calculoGeracaoLote.setUsuario(getUsuario());
        }

        // Without a date the current date is used, so toEntity never sets a null dataGeracao.
        if (Objects.isNull(getDataGeracao())) {
            calculoGeracaoLote.setDataGeracao(LocalDate.now());
        } else {
            calculoGeracaoLote.setDataGeracao(getDataGeracao());
        }
        // Each child receives the entity being built as its parent, and the results are appended
        // to the entity's own collections in the DTO list order.
        calculoGeracaoLote.getFiltros().addAll(filtros.stream().map(filtroDTO -> filtroDTO.toEntity(calculoGeracaoLote)).collect(Collectors.toList()));
        calculoGeracaoLote.getAgrupamentos().addAll(agrupamentos.stream().map(agrupamentoDTO -> agrupamentoDTO.toEntity(calculoGeracaoLote)).collect(Collectors.toList()));
        calculoGeracaoLote.getOrdenacao().addAll(ordenacoes.stream().map(ordenacaoDTO -> ordenacaoDTO.toEntity(calculoGeracaoLote)).collect(Collectors.toList()));
        return calculoGeracaoLote;
    }

    public static CalculoGeracaoLoteDTO of(CalculoGeracaoLote calculoGeracaoLote) {
        var dto = new CalculoGeracaoLoteDTO();
        dto.setId(calculoGeracaoLote.getId());
        // The entity must be linked to a Calculo, because its id is read without a null check.
        dto.setIdCalculo(calculoGeracaoLote.getCalculo().getId());
        dto.setDescricao(calculoGeracaoLote.getDescricao());
        dto.setQuantidadePorLote(calculoGeracaoLote.getQuantidadePorLote());
        dto.setUsuario(calculoGeracaoLote.getUsuario());
        dto.setDataGeracao(calculoGeracaoLote.getDataGeracao());
        dto.getFiltros().addAll(calculoGeracaoLote.getFiltros().stream().map(CalculoGeracaoLoteFiltroDTO::of).collect(Collectors.toList()));
        dto.getAgrupamentos().addAll(calculoGeracaoLote.getAgrupamentos().stream().map(CalculoGeracaoLoteAgrupamentoDTO::of).collect(Collectors.toList()));
        dto.getOrdenacoes().addAll(calculoGeracaoLote.getOrdenacao().stream().map(CalculoGeracaoLoteOrdenacaoDTO::of).collect(Collectors.toList()));
        return dto;
    }

}
