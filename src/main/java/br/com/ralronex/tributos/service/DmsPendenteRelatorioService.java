/*
 * Builds a PDF of the pending DMS competences for one registration. It fetches the competence list
 * from DmsPendenteService and exposes it as the "main" dataset. Report parameters come from
 * ExtratoDebitoParamLoader, plus the filter values, the formatted CPF/CNPJ and the current user's
 * name. The whole datasource is rendered through the Jasper report file named by
 * TipoArquivoJasper.DMS_PENDENTE.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.utils.CpfCnpjUtils;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.dto.DmsCompetenciaDTO;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;
import br.com.ralronex.tributos.report.loader.ExtratoDebitoParamLoader;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DmsPendenteRelatorioService {

    /**
     * Parameter keys handed to the report; each must match a parameter name in the report file.
     */
    private static final String PARAM_TIPO_CADASTRO = "PTipoCadastro";
    private static final String PARAM_CADASTRO = "PCadastro";
    private static final String PARAM_NOME_CONTRIBUINTE = "PNomeContribuinte";
    private static final String PARAM_CPF_CNPJ = "PCpfCnpj";
    private static final String PARAM_USUARIO = "PUsuario";
    /**
     * Resolved once, when the class loads, from the enum entry.
     */
    private static final String ARQUIVO_JRXML = TipoArquivoJasper.DMS_PENDENTE.getNomeInternoComExtensaoJasper();

    private final DmsPendenteService dmsPendenteService;
    private final ExtratoDebitoParamLoader extratoDebitoParamLoader;
    private final ReportFileResolverFactory reportFileResolverFactory;

    /**
     * Only tipoCadastro and cadastroGeral select the data; pessoaNome and cnpjCpf are just printed
     * as parameters.
     */
    public byte[] gerarRelatorio(Integer tipoCadastro, Integer cadastroGeral, String pessoaNome, String cnpjCpf) {
        List<DmsCompetenciaDTO> competencias = dmsPendenteService.listarCompetenciasPendentes(tipoCadastro, cadastroGeral);

        DatasetLoader<DmsCompetenciaDTO> mainDataset = DatasetLoaders.fromRecords(competencias, DmsCompetenciaDTO.class);

        ReportDatasource datasource = ReportDatasource.builder()
                .add("main", mainDataset)
                .params(extratoDebitoParamLoader)
                .param(Param.of(PARAM_TIPO_CADASTRO, tipoCadastro))
                .param(Param.of(PARAM_CADASTRO, cadastroGeral))
                .param(Param.of(PARAM_NOME_CONTRIBUINTE, pessoaNome))
                .param(Param.of(PARAM_CPF_CNPJ, CpfCnpjUtils.formatCpfCnpj(cnpjCpf)))
                .param(Param.of(PARAM_USUARIO, SecurityUtils.getPreferredUsername()))
                .build();

        // A new report is built and exported on every call, and the PDF is returned as a byte
        // array.
        return EloReportFactory.jasper()
                .reportFile(reportFileResolverFactory.fromFile(ARQUIVO_JRXML))
                .setReportDatasource(datasource)
                .build()
                .exportToPdf();
    }
}
