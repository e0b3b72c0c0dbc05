/*
 * Generates the PDF "termo de desistência" for a contencioso. It loads the contencioso, requires
 * at least one debt in DESISTENCIA, and turns the contencioso into the single record of the main
 * dataset. Only the DESISTENCIA debts are passed as the PARAM_Debitos parameter, alongside the
 * current user and today's date. The Jasper file configured for TERMO_DESISTENCIA_CONTENCIOSO is
 * then looked up and exported.
 */
package br.com.ralronex.tributos.service.contencioso;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;
import br.com.ralronex.tributos.dto.contencioso.TermoDesistenciaContenciosoDTO;
import br.com.ralronex.tributos.dto.contencioso.TermoDesistenciaContenciosoDebitoDTO;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;
import br.com.ralronex.tributos.enums.TipoArquivoRelatorioEnum;
import br.com.ralronex.tributos.report.loader.TermoDesistenciaContenciosoParamLoader;
import br.com.ralronex.tributos.repository.ContenciosoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ArquivoJasperService;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.JasperUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.stereotype.Service;

@Service
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class TermoDesistenciaContenciosoService {

    ContenciosoRepository contenciosoRepository;
    ArquivoJasperService arquivoJasperService;
    TermoDesistenciaContenciosoParamLoader termoDesistenciaContenciosoParamLoader;
    ReportFileResolverFactory reportFileResolverFactory;
    ObjectMapper objectMapper;

    /**
     * Throws EloValidationException when no contencioso has the id, or when none of its debts is
     * in DESISTENCIA. Otherwise it returns the exported PDF bytes.
     */
    public byte[] gerarTermo(Long idContencioso) throws IOException {

        Contencioso contencioso = contenciosoRepository.findOne(idContencioso);
        if (contencioso == null) {
            throw new EloValidationException(
                String.format("Não foi possível encontrar o contencioso com o id %d", idContencioso)
            );
        }

        validarSeTipoDesistencia(contencioso);

        TermoDesistenciaContenciosoDTO dto = new TermoDesistenciaContenciosoDTO(contencioso);

        // Uses the same predicate as the validation, so this list has at least one element.
        List<TermoDesistenciaContenciosoDebitoDTO> debitos = contencioso.getDebitos()
            .stream()
            .filter(debito -> SituacaoContenciosoDebito.DESISTENCIA.equals(debito.getSituacao()))
            .map(TermoDesistenciaContenciosoDebitoDTO::new)
            .collect(Collectors.toList());

        // The main dataset holds exactly one record, the header built from the contencioso.
        DatasetLoader<TermoDesistenciaContenciosoDTO> mainDatasetLoader =
            DatasetLoaders.fromRecords(List.of(dto), TermoDesistenciaContenciosoDTO.class);

        // Parameters from the loader come first, then the explicit ones. The reference date is
        // today in Brazilian date format.
        ReportDatasource datasource = ReportDatasource.builder()
            .add("main", mainDatasetLoader)
            .params(termoDesistenciaContenciosoParamLoader)
            .param(Param.of("PARAM_Debitos", debitos))
            .param(Param.of("USUARIO", SecurityUtils.getUserAise()))
            .param(Param.of("PDataReferencia", DateUtils.localDateToStringFormatoBrasileiro(LocalDate.now())))
            .build();

        TipoArquivoJasper tipoArquivoJasper = TipoArquivoJasper.TERMO_DESISTENCIA_CONTENCIOSO;

        ArquivoJasper arquivoJasper = arquivoJasperService.buscarArquivoJasperPorTipo(tipoArquivoJasper);

        // Chooses between the name stored on the ArquivoJasper and the type's internal name with
        // the .jasper extension.
        String fileName = JasperUtils.getDefaultOrCustomJasperFileName(
            arquivoJasper, tipoArquivoJasper.getNomeInternoComExtensaoJasper()
        );

        return JasperUtils.builderExportacaoReport(
            arquivoJasper,
            fileName,
            datasource,
            TipoArquivoRelatorioEnum.PDF,
            objectMapper,
            reportFileResolverFactory
        );
    }

    /**
     * anyMatch stops at the first DESISTENCIA debt. A contencioso with no debts also fails this
     * check.
     */
    private void validarSeTipoDesistencia(Contencioso contencioso) {
        boolean temDesistencia = contencioso.getDebitos().stream()
            .anyMatch(debito -> SituacaoContenciosoDebito.DESISTENCIA.equals(debito.getSituacao()));

        if (!temDesistencia) {
            throw new EloValidationException("O contencioso não possui débitos com situação de Desistência.");
        }
    }

}
