package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.mobiliario.IssRegimeEspecialTributacaoXsd;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscal;

import java.util.Objects;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

/**
 * <p>
 * DTO que contém as informações de um regime fiscal.
 * </p>
 */
@Data
public final class RegimeFiscalDTO {

    /**
     * Identificador do regime fiscal.
     */
    @NotNull
    @Caption("Código")
    private Long id;

    /**
     * Descrição do regime fiscal.
     */
    @Length(max = 100)
    @NotBlank
    @Caption("Descrição")
    private String descricao;

    /**
     * Indica que essa operação gera débito do ISS.
     */
    @NotNull
    @Caption("Gera Débito ISS")
    private Boolean issGeraDebito;

    /**
     * Indica que essa operacao deve ser inscrita no simples nacional
     */
    @NotNull
    @Caption("Simples Nacional")
    private Boolean simplesNacional;

    /**
     * Indica que essa operacao deve ser considerada como M.E.I
     */
    @NotNull
    @Caption("M.E.I")
    private Boolean mei;

    /**
     * Indica que essa operacao deve ser tributada com alíquota zero
     */
    @NotNull
    @Caption("Alíquota Zero")
    private Boolean aliqZero;

    /**
     * Indica que esse registro está ativo e pode ser usado
     */
    @Caption("Ativo")
    private Boolean ativo = Boolean.TRUE;

    private IssRegimeEspecialTributacaoXsdDTO issRegimeEspecialTributacaoXsd;

    public static RegimeFiscalDTO of(RegimeFiscal regimeFiscal) {
        RegimeFiscalDTO regimeFiscalDto = new RegimeFiscalDTO();
        regimeFiscalDto.setId(regimeFiscal.getId());
        regimeFiscalDto.setDescricao(regimeFiscal.getDescricao());
        IssRegimeEspecialTributacaoXsd issRegimeEspecialTributacaoXsd = regimeFiscal.getIssRegimeEspecialTributacaoXsd();
        if (Objects.nonNull(issRegimeEspecialTributacaoXsd)) {
            // This is left null when the entity has no XSD regime, as the field is optional.
            regimeFiscalDto.setIssRegimeEspecialTributacaoXsd(IssRegimeEspecialTributacaoXsdDTO.of(issRegimeEspecialTributacaoXsd));
        }
        regimeFiscalDto.setIssGeraDebito(regimeFiscal.getIssGeraDebito());
        regimeFiscalDto.setSimplesNacional(regimeFiscal.getSimplesNacional());
        regimeFiscalDto.setMei(regimeFiscal.getMei());
        regimeFiscalDto.setAliqZero(regimeFiscal.getAliqZero());
        // This overwrites the TRUE default, so a null ativo on the entity gives a null here.
        regimeFiscalDto.setAtivo(regimeFiscal.getAtivo());
        return regimeFiscalDto;
    }

}
