package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesArquivoParametro;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesArquivoParametroMotivo;
import br.com.ralronex.tributos.repository.SuperSimplesArquivoParametroRepository;

import java.nio.charset.StandardCharsets;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class SuperSimplesArquivoParametroService extends CrudService<SuperSimplesArquivoParametro, Long> {

    /**
     * These are the three reasons every saved record must begin with, in this order.
     * validarMotivos compares against them ignoring case.
     */
    private static final String MOTIVO_1 = "Pendências Cadastrais";
    private static final String MOTIVO_2 = "Pendências Fiscais";
    private static final String MOTIVO_3 = "Pendências Cadastrais e/ou Fiscais";
    /**
     * The field separator of the generated file, which is why saved text fields may not contain
     * it.
     */
    private static final String PIPE = "|";
    private static final String QUEBRA_LINHA = System.lineSeparator();
    private static final Long ID_ARQUIVO_PARAMETRO = 1L;

    private final SuperSimplesArquivoParametroRepository superSimplesArquivoParametroRepository;
    private final ParametroGeralService parametroGeralService;


    /**
     * When nothing is stored, returns a new, unsaved record with id 1 and the three required
     * reasons numbered 1 to 3. The fallback writes nothing to the repository.
     */
    public SuperSimplesArquivoParametro findArquivoDeParametros() {
        return superSimplesArquivoParametroRepository.
                findById(ID_ARQUIVO_PARAMETRO)
                .orElseGet(() -> {
                    SuperSimplesArquivoParametro arquivoParametro = new SuperSimplesArquivoParametro();
                    arquivoParametro.setId(ID_ARQUIVO_PARAMETRO);
                    arquivoParametro.adicionarMotivo(1L, MOTIVO_1);
                    arquivoParametro.adicionarMotivo(2L, MOTIVO_2);
                    arquivoParametro.adicionarMotivo(3L, MOTIVO_3);
                    return arquivoParametro;
                });
    }

    /**
     * Throws unless a record with id 1 exists, so a file cannot be generated before parameters
     * have been saved.
     */
    public void validarArquivoDeParametrosConfigurado(){
        if (!existeArquivoDeParametros()) {
            throw new EloValidationException("Não é possível gerar o arquivo de irregularidades sem que o arquivo de parâmetros tenha sido enviado previamente.");
        }
    }

    public boolean existeArquivoDeParametros() {
        return superSimplesArquivoParametroRepository.existsById(ID_ARQUIVO_PARAMETRO);
    }

    /**
     * Unlike findArquivoDeParametros, this throws when nothing is stored instead of falling back
     * to defaults.
     */
    public byte[] gerarArquivo() {
        SuperSimplesArquivoParametro arquivoParametro = superSimplesArquivoParametroRepository
                .findById(ID_ARQUIVO_PARAMETRO)
                .orElseThrow(() -> new EloValidationException("Arquivo de parâmeros não configurado"));

        String tipoEnteFederativo = parametroGeralService.getParamValueAsString(ParametroGeralEnum.SIMPLESNAC_TIPO_ENTE_FEDERATIVO, ModuloEnum.MODULO_TRIBUTARIO.getValue());

        StringBuilder arquivo = new StringBuilder();
        arquivo.append("00" + PIPE + "ARQUIVO_PARÂMETROS_EMISSÃO_TI" + PIPE + tipoEnteFederativo + PIPE + arquivoParametro.getCodigoTom() + QUEBRA_LINHA);

        arquivo.append("01" + PIPE + arquivoParametro.getSetor() + QUEBRA_LINHA);
        // Pads the deadline to three digits: a deadline of 30 is written as 02|030.
        arquivo.append(String.format("02" + PIPE + "%03d" + "%s", arquivoParametro.getPrazoImpugnacao(), QUEBRA_LINHA));
        arquivo.append("03" + PIPE + arquivoParametro.getTextoImpugnacao() + QUEBRA_LINHA);
        arquivo.append("04" + PIPE + arquivoParametro.getFundamentoLegalPrazo() + QUEBRA_LINHA);
        arquivo.append("05" + PIPE + arquivoParametro.getNomeAutoridadeAdministrativa() + QUEBRA_LINHA);
        arquivo.append("06" + PIPE + arquivoParametro.getCargoAutoridadeAdministrativa() + QUEBRA_LINHA);
        arquivo.append("07" + PIPE + arquivoParametro.getMatriculaAutoridadeAdministrativa() + QUEBRA_LINHA);

        // Line numbers continue at 08 while reason numbers restart at 1. With the maximum of 15
        // reasons the last line is 22|15|..., so %02d always has two digits. %n and QUEBRA_LINHA
        // both produce the platform line separator.
        int sequenciaArquivo = 8;
        int motivoSequencia = 1;

        for(SuperSimplesArquivoParametroMotivo motivo : arquivoParametro.getMotivos()) {
            arquivo.append(String.format("%02d|%d|%s|%s%n", sequenciaArquivo, motivoSequencia, motivo.getMotivoImpedimento(), motivo.getFundamentoLegal()));
            sequenciaArquivo++;
            motivoSequencia++;
        }

        // No line break is written after the trailer.
        arquivo.append("999");

        // Encoded as UTF-8, so accented characters, such as those in the header title, take more
        // than one byte each.
        return arquivo.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Validation runs first, so a rejected record is left unchanged. On success the argument
     * itself is modified: its id is forced to 1, so each save replaces the single record. The
     * reasons get ids 1 to n in list order, and each has its back-reference set.
     */
    public SuperSimplesArquivoParametro salvarArquivoDeParametro(SuperSimplesArquivoParametro arquivo){
        validarCaracteresProibidos(arquivo);
        validarMotivos(arquivo);

        arquivo.setId(ID_ARQUIVO_PARAMETRO);
        long sequenciaMotivo = 1;
        for (SuperSimplesArquivoParametroMotivo motivo : arquivo.getMotivos()) {
            motivo.setId(sequenciaMotivo++);
            motivo.setArquivoParametro(arquivo);
        }

        return superSimplesArquivoParametroRepository.save(arquivo);
    }

    private void validarCaracteresProibidos(SuperSimplesArquivoParametro arquivo) {
        validarNaoContemPipe(arquivo.getSetor(), "Setor emissor do Termo");
        validarNaoContemPipe(arquivo.getTextoImpugnacao(), "Texto da Impugnação");
        validarNaoContemPipe(arquivo.getFundamentoLegalPrazo(), "Fundamento Legal do Prazo");
        validarNaoContemPipe(arquivo.getNomeAutoridadeAdministrativa(), "Nome da Autoridade Administrativa");
        validarNaoContemPipe(arquivo.getCargoAutoridadeAdministrativa(), "Cargo da Autoridade Administrativa");
        validarNaoContemPipe(arquivo.getMatriculaAutoridadeAdministrativa(), "Matrícula da Autoridade Administrativa");

        for (SuperSimplesArquivoParametroMotivo motivo : arquivo.getMotivos()) {
            validarNaoContemPipe(motivo.getMotivoImpedimento(), "Motivo do Impedimento");
            validarNaoContemPipe(motivo.getFundamentoLegal(), "Fundamentação Legal");
        }
    }

    /**
     * Null values pass; only a value containing a literal pipe fails, and the message names the
     * field.
     */
    private void validarNaoContemPipe(String valor, String nomeCampo) {
        if (valor != null && valor.contains(PIPE)) {
            throw new EloValidationException(String.format("O campo \"%s\" não pode conter o caractere \"|\".", nomeCampo));
        }
    }

    /**
     * Requires 3 to 15 reasons whose first three texts match MOTIVO_1, MOTIVO_2 and MOTIVO_3 in
     * order, ignoring case. For example, pendências fiscais in second place passes. Any reasons
     * after the third are free text.
     */
    private void validarMotivos(SuperSimplesArquivoParametro arquivo) {
        if (arquivo.getMotivos().isEmpty() || arquivo.getMotivos().size() < 3) {
            throw new EloValidationException("O arquivo de parâmetros deve conter no mínimo 3 motivos");
        }

        if (!arquivo.getMotivos().get(0).getMotivoImpedimento().equalsIgnoreCase(MOTIVO_1)) {
            throw new EloValidationException("O 1º motivo deve ser igual a: " + MOTIVO_1);
        }

        if (!arquivo.getMotivos().get(1).getMotivoImpedimento().equalsIgnoreCase(MOTIVO_2)) {
            throw new EloValidationException("O 2º motivo deve ser igual a: " + MOTIVO_2);
        }

        if (!arquivo.getMotivos().get(2).getMotivoImpedimento().equalsIgnoreCase(MOTIVO_3)) {
            throw new EloValidationException("O 3º motivo deve ser igual a: " + MOTIVO_3);
        }

        if (arquivo.getMotivos().size() > 15) {
            throw new EloValidationException("O arquivo de parâmetros deve conter no máximo 15 motivos");
        }
    }
}
