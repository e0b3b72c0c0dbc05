/*
 * Summarizes a registration and the registrations merged into it, built from a list of merge
 * records. The origin is taken from the first record only. Each record adds one to the count, adds
 * its constructed area to the total, and appends its own DTO to the list.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioEnglobado;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.Data;

@Data
public class CadastroImobiliarioEnglobadoDTO {

    /**
     * Both totals start at zero so the running sums in from begin at a defined value, and a null
     * or empty input yields zero area and count.
     */
    private BigDecimal areaTotalConstruida = BigDecimal.ZERO;
    private Long qtdeCadastrosEnglobados = 0L;

    private CadastroImobiliarioRowDTO cadastroImobiliarioOrigem;
    private List<CadastroEnglobadoDTO> cadastrosEnglobados = new ArrayList<>();

    public void incrementQtde() {
        qtdeCadastrosEnglobados++;
    }

    public static CadastroImobiliarioEnglobadoDTO from(final List<CadastroImobiliarioEnglobado> cadastrosEnglobados) {
        final CadastroImobiliarioEnglobadoDTO dto = new CadastroImobiliarioEnglobadoDTO();

        Optional.ofNullable(cadastrosEnglobados)
                .map(Collection::stream)
                .flatMap(Stream::findFirst)
                .map(CadastroImobiliarioEnglobado::getCadastroOrigem)
                .map(CadastroImobiliarioRowDTO::from)
                .ifPresent(dto::setCadastroImobiliarioOrigem);

        // A null list is handled as empty, so the result keeps its defaults. For example, records
        // with areas 100 and 50 give a count of 2 and a total of 150.
        Optional.ofNullable(cadastrosEnglobados)
                .orElseGet(Collections::emptyList).forEach(cadastroEnglobado -> {
            dto.incrementQtde();
            dto.setAreaTotalConstruida(dto.getAreaTotalConstruida()
                    .add(cadastroEnglobado.getCadastroEnglobado().getAreaTotalConstruida()));

            dto.getCadastrosEnglobados().add(CadastroEnglobadoDTO.from(cadastroEnglobado));
        });


        return dto;
    }

}
