/*
 * Copies a mobiliário CNAE entity into a flat transfer object through the static from method,
 * keeping only the id of the referenced CNAE. The three Boolean flags start with defaults:
 * principal is false, while lançamento and atividade no endereço are true. Each entity value
 * overwrites its field only when non-null, so a null in the entity keeps the default instead of
 * clearing it.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioCnae;

import java.time.LocalDate;
import java.util.Optional;

import javax.persistence.Convert;

import lombok.Data;

/**
 * Data Object do CadastroMobiliarioCnae
 *
 */
@Data
public class CadastroMobiliarioCnaeDTO {

    private Long cnae;

    /**
     * Stays false when the entity's principal flag is null.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean cnaePrincipal = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean geraLancamento = Boolean.TRUE;

    private LocalDate dataInicio;

    private LocalDate dataFim;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean exerceAtividadeNoEndereco = Boolean.TRUE;

    /**
     * Método estático para criar um Data Object a partir de um Object de entidade.
     *
     * @param cadastro Objeto de entidade
     * @return Data Object
     */
    public static CadastroMobiliarioCnaeDTO from(CadastroMobiliarioCnae cadastro) {
        // The cadastro argument must not be null, or the first getter call throws a
        // NullPointerException.
        CadastroMobiliarioCnaeDTO dto = new CadastroMobiliarioCnaeDTO();

        // A null CNAE leaves cnae null, since this field has no default.
        Optional.ofNullable(cadastro.getCnae()).ifPresent(cnae -> dto.setCnae(cnae.getId()));
        Optional.ofNullable(cadastro.getCnaePrincipal()).ifPresent(dto::setCnaePrincipal);
        // Reads the entity's gerarLancamento into geraLancamento; a null entity value leaves the
        // default true.
        Optional.ofNullable(cadastro.getGerarLancamento()).ifPresent(dto::setGeraLancamento);
        Optional.ofNullable(cadastro.getDataFim()).ifPresent(dto::setDataFim);
        Optional.ofNullable(cadastro.getDataInicio()).ifPresent(dto::setDataInicio);
        Optional.ofNullable(cadastro.getExerceAtividadeNoEndereco()).ifPresent(dto::setExerceAtividadeNoEndereco);

        return dto;
    }
}
