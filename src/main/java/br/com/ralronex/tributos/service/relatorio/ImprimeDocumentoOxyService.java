/*
 * Builds the print of one document: a filter made from its exercise, document type and number
 * selects the data, and the report layout comes from the one registered for that document type, or
 * from a requested layout that passes a check. The filter is set first because the subreport SQL
 * and the environment variable read it back through getFiltro. The registered layout replaces the
 * system default, and a valid requested layout replaces both. Entity parameters are then added,
 * and the DTO goes to the generic printer, which returns the rendered bytes.
 */
package br.com.ralronex.tributos.service.relatorio;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;
import br.com.ralronex.tributos.dto.DocumentoRelatorio;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.repository.DocumentoRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.ws.domain.ImprimeDocumentoEnvio;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class ImprimeDocumentoOxyService {

    ImpressaoRelatorioService impressaoRelatorioService;
    ParametroGeralService parametroGeralService;
    ImpressaoRelatorioParametroService impressaoRelatorioParametroService;
    DocumentoRepository documentoRepository;

    /**
     * Throws EloValidationException when the document type has no registered report, or when the
     * requested report number matches none of that type's layouts.
     */
    public byte[] imprimeDocumento(final ImprimeDocumentoEnvio params) {
        final ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setModulo(ModuloEnum.MODULO_TRIBUTARIO.getValue());
        dto.setTipoRelatorio(TipoRelatorio.SISTEMA);

        // The filter's %d conversions require integral values. The same filter feeds the main
        // subreport SQL and the environment variable below.
        dto.setFiltro(" td.Exercicio=%d and td.TipoDocumento=%d and td.Documento=%d ".formatted(
                params.getExercicio(),
                params.getTipoDocumento(),
                params.getDocumento())
        );

        // Looked up by document type only. Exercise and number matter just for the filter.
        final DocumentoRelatorio documentoRelatorio = documentoRepository.findRelatorio(params.getTipoDocumento());
        if (Objects.isNull(documentoRelatorio)) {
            throw new EloValidationException(
                    String.format(
                            "Não foi localizado relatório de impressão para o tipo de documento %d",
                            params.getTipoDocumento()
                    )
            );
        }

        // Replaces the system default set above with the layout registered for this document type.
        dto.setTipoRelatorio(TipoRelatorio.fromTipo(documentoRelatorio.getTipoRelatorio()));
        // Kept as the final layout unless params.getRelatorio() is non-null.
        dto.setRelatorio(documentoRelatorio.getRelatorio());

        // A requested layout is accepted only if it is the default layout or one of the type's
        // multi-layout entries. Any other value is rejected.
        if (Objects.nonNull(params.getRelatorio())) {
            // The next line adds to this list, so the repository must return a list that can be
            // modified.
            final List<DocumentoRelatorio> relatorios = documentoRepository.findRelatorioMultiLayout(params.getTipoDocumento());
            Optional.ofNullable(documentoRelatorio).ifPresent(relatorios::add);
            // Each candidate must have a non-null report number, since equals is called on it.
            if (relatorios.stream().noneMatch(rel -> rel.getRelatorio().equals(params.getRelatorio()))) {
                throw new EloValidationException(
                        String.format(
                                "Não foi localizado o relatório de impressão %d para o tipo de documento %d",
                                params.getRelatorio(),
                                params.getTipoDocumento()
                        )
                );
            }

            // The report type comes from the matching layout entry.
            final DocumentoRelatorio relatorioSelecionado = relatorios.stream()
                    .filter(rel -> rel.getRelatorio().equals(params.getRelatorio()))
                    .findFirst()
                    .orElseThrow();
            // Example: the type's default is report 5 and a multi-layout entry has report 7.
            // Requesting 7 sets report 7 with that entry's report type, while requesting 9 fails
            // at the check above.
            dto.setTipoRelatorio(TipoRelatorio.fromTipo(relatorioSelecionado.getTipoRelatorio()));
            dto.setRelatorio(params.getRelatorio());
        }

        // Passes the filter text itself as the main subreport's SQL, so it holds the final filter
        // set earlier.
        dto.addSubReportSql(
                "RELATÓRIO PRINCIPAL",
                dto.getFiltro()
        );

        // Carries the same filter with " and " in front of it.
        dto.addVariavelAmbiente(
                "FiltroDocumento", " and " + dto.getFiltro()
        );

        // Read once, outside the callback. The QR code parameter is added only when the value is
        // not blank.
        final String urlValidaDocumento = parametroGeralService.getParamValueAsString(ParametroGeralEnum.OXY_URL_VALIDACAODOCUMENTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());

        // Copies entity data from the map given to the callback into report parameters.
        // PImprimeCapa is always "N".
        impressaoRelatorioParametroService.doWithParametros(parametros -> {
            dto.addParametro("PNomeEntidade", parametros.get("NomeEntidade"));
            dto.addParametro("PDescUF", parametros.get("DescUF"));
            dto.addParametro("PExercicio", parametros.get("Exercicio"));
            dto.addParametro("PImprimeCapa", "N");
            dto.addParametro("PMascaraCEP", parametros.get("CR_Mask_CEP"));
            dto.addParametro("PMaskCNPJ", parametros.get("CR_Mask_CNPJ"));
            dto.addParametro("PMaskCPF", parametros.get("CR_Mask_CPF"));
            dto.addParametro("PEndereco", parametros.get("Endereco"));
            dto.addParametro("PBairro", parametros.get("Bairro"));
            dto.addParametro("PCEP", parametros.get("CEP"));
            dto.addParametro("PCNPJ", parametros.get("CNPJ"));
            dto.addParametro("PCidade", parametros.get("Cidade"));
            dto.addParametro("PTelefone", parametros.get("Telefone"));
            // A blank or null value leaves PUrlQRCode out of the parameters entirely.
            if (StringUtils.isNotBlank(urlValidaDocumento)) {
                dto.addParametro("PUrlQRCode", urlValidaDocumento);
            }
        });

        // The DTO holds the layout, the filter, the subreport, the variable and the parameters set
        // above.
        return impressaoRelatorioService.imprimirRelatorioGenerico(dto);
    }

}
