/*
 * Builds a flat, mostly text view of a CadastroRural entity. The static from method copies plain
 * values directly and reduces each related object (street, neighbourhood, district, sector) to one
 * or two strings. It converts each owner through ProprietarioItbiDTO.from. Lombok supplies private
 * fields, accessors and a no-arg constructor, so the DTO can also be filled through setters.
 */
package br.com.ralronex.tributos.dto.cadastrorural;

import br.com.ralronex.tributos.domain.rural.CadastroRural;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults( level = AccessLevel.PRIVATE )
@Data
@NoArgsConstructor
public class CadastroRuralItbiDTO {
    Long id;
    Long cadastro;
    String enderecoDescrito;
    String nome;
    String tipoLogradouro;
    String logradouro;
    String bairro;
    String complemento;
    String lote;
    String distrito;
    String setor;
    String numeroReceita;
    String numeroIncra;
    BigDecimal alqueires;
    BigDecimal hectares;
    BigDecimal areaTotal;
    Boolean exclusaoLogica;
    /**
     * An instance made with the no-arg constructor starts with an empty owner list instead of
     * null; from replaces it with a newly collected list.
     */
    List<ProprietarioItbiDTO> proprietarios = new ArrayList<>();

    /**
     * The argument must not be null, because its getters are called without a check.
     */
    public static CadastroRuralItbiDTO from(CadastroRural cadastroRural) {
        CadastroRuralItbiDTO dto = new CadastroRuralItbiDTO();
        dto.id = cadastroRural.getId();
        dto.cadastro = cadastroRural.getCadastroGeral();
        dto.enderecoDescrito = cadastroRural.getEndereco();
        dto.nome = cadastroRural.getNomePropriedade();
        // A null related object is skipped, and its string fields stay null. A present street
        // fills both its type and its description.
        Optional.ofNullable(cadastroRural.getLogradouro()).ifPresent(logradouro -> {
            dto.tipoLogradouro = logradouro.getTipoLogradouroDescricao();
            dto.logradouro = logradouro.getDescricao();
        });
        Optional.ofNullable(cadastroRural.getBairro()).ifPresent(bairro -> dto.bairro = bairro.getDescricao());
        dto.complemento = cadastroRural.getComplemento();
        dto.lote = cadastroRural.getLote();
        Optional.ofNullable(cadastroRural.getDistrito()).ifPresent(distrito -> dto.distrito = distrito.getDescricao());
        // The sector is reduced to its apelido, not to a description like the other related
        // objects.
        Optional.ofNullable(cadastroRural.getSetor()).ifPresent(setor -> dto.setor = setor.getApelido());
        dto.numeroReceita = cadastroRural.getNumeroImovelReceita();
        dto.numeroIncra = cadastroRural.getCodigoIncra();
        dto.alqueires = cadastroRural.getQuantidadeAlqueires();
        dto.hectares = cadastroRural.getQuantidadeHectares();
        dto.areaTotal = cadastroRural.getAreaTotal();
        dto.exclusaoLogica = cadastroRural.getExclusaoLogica();
        // Each owner becomes one ProprietarioItbiDTO.
        dto.proprietarios = cadastroRural.getProprietarios().stream()
                .map(ProprietarioItbiDTO::from)
                .collect(Collectors.toList());
        return dto;
    }
}
