/*
 * Lists fields for bulk editing as a page of DTOs, built entirely in memory. For MOBILIARIO the
 * list comes only from annotations on CampoEdicaoEmMassaMobiliario. For any other type it combines
 * stored Campo records fetched through the RSQL search with annotation-derived fields from
 * CampoEdicaoEmMassaImobiliario. A text filter taken from the search's descricao term is applied
 * to the combined list, and only then is the requested page cut out.
 */
package br.com.ralronex.tributos.service.camposdinamicos;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.rsql.extractor.AttributeGetterResult;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.dto.CampoEdicaoEmMassaDTO;
import br.com.ralronex.tributos.dto.CampoEdicaoEmMassaImobiliario;
import br.com.ralronex.tributos.dto.CampoEdicaoEmMassaMobiliario;
import br.com.ralronex.tributos.enums.TipoEdicaoEmMassa;
import br.com.ralronex.tributos.util.AutoCompleteFieldTypeUtils;

import java.util.List;
import java.util.stream.Collectors;

import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Primary;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Primary
@Service
@NoArgsConstructor
public class CampoService extends CrudService<Campo, Long> {

    /**
     * Slices the full list by offset and size: offset 40, size 20 and 50 items give from 40, to 50
     * and 10 items, while offset 60 clamps both bounds to 50 and yields an empty page. The
     * reported total is the unsliced list size.
     */
    public Page<CampoEdicaoEmMassaDTO> findAllCamposEdicaoEmMassa(String search, Pageable pageable, TipoEdicaoEmMassa tipo) {
        List<CampoEdicaoEmMassaDTO> campos = getCampos(search, pageable, tipo);
        if (pageable.isUnpaged()) {
            return new PageImpl<>(campos, pageable, campos.size());
        }
        int from = (int) Math.min(pageable.getOffset(), campos.size());
        int to = Math.min(from + pageable.getPageSize(), campos.size());
        return new PageImpl<>(campos.subList(from, to), pageable, campos.size());
    }

    private List<CampoEdicaoEmMassaDTO> getCampos(String search, Pageable pageable, TipoEdicaoEmMassa tipo) {
        List<CampoEdicaoEmMassaDTO> campos;
        if (TipoEdicaoEmMassa.MOBILIARIO.equals(tipo)) {
            campos = AutoCompleteFieldTypeUtils.getCamposFromAnnotation(CampoEdicaoEmMassaMobiliario.class);
        } else {
            // Paged requests are widened to a single page of Integer.MAX_VALUE rows starting at 0,
            // keeping the sort, so every matching record is loaded before merging and slicing;
            // unpaged requests pass through unchanged.
            campos = findByRsql(search, pageable.isPaged() ? PageRequest.of(0, Integer.MAX_VALUE, pageable.getSort()) : pageable)
                    .getContent().stream().map(CampoEdicaoEmMassaDTO::campoEdicaoEmMassaDTO).collect(Collectors.toList());
            campos.addAll(AutoCompleteFieldTypeUtils.getCamposFromAnnotation(CampoEdicaoEmMassaImobiliario.class));
        }

        if (StringUtils.isNotBlank(search)) {
            // Only the first descricao value is used, with asterisks stripped, and it is matched
            // case-insensitively as a substring of either identificador or descricao.
            String descricao = RsqlUtils.getFieldValues(search, "descricao").stream().findFirst()
                    .map(AttributeGetterResult::getValue)
                    .map(s -> s.replace("*", ""))
                    .orElse("");

            return campos.stream()
                    .filter(item -> item.getIdentificador().toLowerCase().contains(descricao.toLowerCase())
                            || item.getDescricao().toLowerCase().contains(descricao.toLowerCase()))
                    .collect(Collectors.toList());
        } else {
            return campos;
        }
    }
}
