package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.enums.cenprot.TipoSistemaProtesto;
import br.com.ralronex.tributos.repository.ParametroGeralRepository;

import java.util.Arrays;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Service para gerenciar parâmetros do módulo de protesto.
 * Centraliza as regras de validação e manipulação de parâmetros relacionados a protesto,
 * incluindo validação de exclusividade entre sistemas (CRA, CRA21, CENPROTMS) e validação
 * de campos obrigatórios.
 */
@Service
@RequiredArgsConstructor
public class ParametroProtestoService {

    private final ParametroGeralRepository parametroGeralRepository;
    private final ParametroGeralService parametroGeralService;

    /**
     * Busca todos os parâmetros gerais relacionados ao protesto.
     *
     * @return Lista de parâmetros gerais do protesto
     * @throws EloValidationException se nenhum parâmetro for encontrado
     */
    public List<ParametroGeral> findByParametrosProtestos() {
        // Reads only parameters of the tax module whose names are on the protest whitelist.
        // Parameters missing from the table are left out without an error; the method fails only
        // when none of them exist.
        List<ParametroGeral> parametroGeral = parametroGeralRepository.findByModuloAndParametroIn(
                ModuloEnum.MODULO_TRIBUTARIO.getValue(),
                getValuesParametrosProtesto()
        );

        if (parametroGeral.isEmpty()) {
            throw new EloValidationException("Não encontrado parâmetros do protesto.");
        }

        return parametroGeral;
    }

    /**
     * Atualiza os parâmetros de protesto após validação de exclusividade de sistemas.
     *
     * @param parametros Lista de parâmetros para atualizar
     * @return Lista de parâmetros atualizados
     * @throws EloValidationException se tentar ativar múltiplos sistemas ou se campos obrigatórios não estiverem preenchidos
     */
    public List<ParametroGeral> update(List<ParametroGeral> parametros) {
        // Every name must be on the whitelist before anything is validated or saved, so one
        // unknown name rejects the whole batch. Only the name is checked here.
        parametros.forEach(parametro -> {
            if (!getValuesParametrosProtesto().contains(parametro.getParametro())) {
                throw new EloValidationException(
                        String.format("O parâmetro %s não faz parte dos parâmetros do protesto.", parametro.getParametro())
                );
            }
        });

        // Validação de exclusividade entre sistemas (CRA, CRA21, CENPROTMS)
        validarExclusividadeSistemasProtesto(parametros);

        // Validação de campos obrigatórios do CRA21 Empresas
        validarCamposObrigatoriosCra21(parametros);

        // Runs only after both checks pass. Exclusivity is checked before the CRA21 required
        // fields.
        return parametroGeralRepository.saveAll(parametros);
    }

    /**
     * Valida que não há conflito entre sistemas de protesto.
     * Garante que apenas um sistema (CRA, CRA21 Empresas ou CENPROTMS) esteja habilitado por vez.
     *
     * @param parametros Lista de parâmetros a serem validados
     * @throws EloValidationException se mais de um sistema estiver habilitado simultaneamente
     */
    private void validarExclusividadeSistemasProtesto(List<ParametroGeral> parametros) {
        // For each system, a value sent in the list wins over the stored one. A sent parameter
        // counts as enabled only when its value is exactly "S". orElse evaluates its argument
        // eagerly, so the stored value is read even when the list carries the parameter.
        String modulo = ModuloEnum.MODULO_TRIBUTARIO.getValue();

        // Verifica CRA
        Boolean craAtivo = parametros.stream()
                .filter(p -> ParametroGeralEnum.UTILIZA_WEBSERVICE_PROTESTO.getValue().equals(p.getParametro()))
                .findFirst()
                .map(p -> "S".equals(p.getValor()))
                .orElse(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_WEBSERVICE_PROTESTO, modulo));

        // Verifica CRA21
        Boolean cra21Ativo = parametros.stream()
                .filter(p -> ParametroGeralEnum.CRA21_EMPRESAS_HABILITADO.getValue().equals(p.getParametro()))
                .findFirst()
                .map(p -> "S".equals(p.getValor()))
                .orElse(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CRA21_EMPRESAS_HABILITADO, modulo));

        // Verifica CENPROTMS
        Boolean cenprotmsAtivo = parametros.stream()
                .filter(p -> ParametroGeralEnum.CENPROTMS_HABILITADO.getValue().equals(p.getParametro()))
                .findFirst()
                .map(p -> "S".equals(p.getValor()))
                .orElse(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CENPROTMS_HABILITADO, modulo));

        // Conta quantos sistemas estão ativos
        long sistemasAtivos = 0;
        // Boolean.TRUE.equals treats a null stored value as disabled.
        if (Boolean.TRUE.equals(craAtivo)) sistemasAtivos++;
        if (Boolean.TRUE.equals(cra21Ativo)) sistemasAtivos++;
        if (Boolean.TRUE.equals(cenprotmsAtivo)) sistemasAtivos++;

        // Se mais de um sistema estiver ativo, lança exceção
        if (sistemasAtivos > 1) {
            // Example: the stored CRA value is on and the list sends CRA21 "S" without CRA "N", so
            // the count is 2 and the call fails. To switch systems, send the old one off and the
            // new one on in the same request.
            throw new EloValidationException(
                "Não é possível ter mais de um sistema de protesto habilitado simultaneamente (CRA, CRA21 Empresas ou CENPROTMS). " +
                "Desative os demais sistemas antes de ativar o desejado."
            );
        }
    }

    /**
     * Retorna o sistema de protesto atualmente ativo.
     *
     * @return Enum TipoSistemaProtesto indicando qual sistema está ativo. Retorna NENHUM se nenhum estiver ativo.
     */
    public TipoSistemaProtesto getSistemaProtestoAtivo() {
        // Reads only stored values and checks them in a fixed order: CRA, then CRA21, then
        // CENPROTMS. If stored data has more than one system on, the first one in that order is
        // returned.
        String modulo = ModuloEnum.MODULO_TRIBUTARIO.getValue();

        if (isParametroAtivo(ParametroGeralEnum.UTILIZA_WEBSERVICE_PROTESTO, modulo)) {
            return TipoSistemaProtesto.CRA;
        }
        if (isParametroAtivo(ParametroGeralEnum.CRA21_EMPRESAS_HABILITADO, modulo)) {
            return TipoSistemaProtesto.CRA21_EMPRESAS;
        }
        if (isParametroAtivo(ParametroGeralEnum.CENPROTMS_HABILITADO, modulo)) {
            return TipoSistemaProtesto.CENPROTMS;
        }

        return TipoSistemaProtesto.NENHUM;
    }

    /**
     * Valida os campos obrigatórios do CRA21 Empresas quando o sistema está habilitado.
     * Os campos URL, Usuário e Senha são obrigatórios para o funcionamento do serviço.
     *
     * @param parametros Lista de parâmetros a serem validados
     * @throws EloValidationException se o CRA21 está habilitado mas algum campo obrigatório não está preenchido
     */
    private void validarCamposObrigatoriosCra21(List<ParametroGeral> parametros) {
        // The required fields are the shared web-service URL, user and password parameters, not
        // the CENPROTMS_* ones.
        String modulo = ModuloEnum.MODULO_TRIBUTARIO.getValue();

        // Verifica se CRA21 está habilitado (da lista ou do banco)
        Boolean cra21Habilitado = parametros.stream()
                .filter(p -> ParametroGeralEnum.CRA21_EMPRESAS_HABILITADO.getValue().equals(p.getParametro()))
                .findFirst()
                .map(p -> "S".equals(p.getValor()))
                .orElse(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CRA21_EMPRESAS_HABILITADO, modulo));

        // Null or false means CRA21 is off, and then the three fields are not checked at all.
        if (!Boolean.TRUE.equals(cra21Habilitado)) {
            // CRA21 não está habilitado, não precisa validar
            return;
        }

        // Busca valores dos parâmetros (da lista ou do banco)
        String url = getValorParametro(parametros, ParametroGeralEnum.URL_WEB_SERVICE_PROTESTO, modulo);
        // A blank value sent in the list overrides the stored value. Clearing one of these fields
        // while CRA21 is on is therefore rejected.
        String usuario = getValorParametro(parametros, ParametroGeralEnum.USUARIO_WEB_SERVICE_PROTESTO, modulo);
        String senha = getValorParametro(parametros, ParametroGeralEnum.SENHA_WEB_SERVICE_PROTESTO, modulo);

        // Valida se todos os campos obrigatórios estão preenchidos
        if (!StringUtils.hasText(url) || !StringUtils.hasText(usuario) || !StringUtils.hasText(senha)) {
            // hasText rejects null, an empty string and a string of only whitespace.
            throw new EloValidationException(
                    "Para habilitar o CRA21 Empresas, os campos URL do WebService, Usuário e Senha devem ser preenchidos."
            );
        }
    }

    /**
     * Busca o valor de um parâmetro, primeiro na lista fornecida, depois no banco de dados.
     *
     * @param parametros Lista de parâmetros a buscar
     * @param parametroEnum Enum do parâmetro desejado
     * @param modulo Módulo do parâmetro
     * @return Valor do parâmetro
     */
    private String getValorParametro(List<ParametroGeral> parametros, ParametroGeralEnum parametroEnum, String modulo) {
        // Optional.map returns empty when getValor is null, so a sent null falls back to the
        // stored value. A sent empty string does not fall back.
        return parametros.stream()
                .filter(p -> parametroEnum.getValue().equals(p.getParametro()))
                .findFirst()
                .map(ParametroGeral::getValor)
                .orElse(parametroGeralService.getParamValueAsString(parametroEnum, modulo));
    }

    /**
     * Verifica se um parâmetro boolean está ativo (valor true).
     *
     * @param parametro Enum do parâmetro a verificar
     * @param modulo Módulo do parâmetro
     * @return true se o parâmetro estiver ativo, false caso contrário
     */
    private boolean isParametroAtivo(ParametroGeralEnum parametro, String modulo) {
        // A null stored value counts as inactive.
        return Boolean.TRUE.equals(parametroGeralService.getParamValueAsBoolean(parametro, modulo));
    }

    /**
     * Retorna a lista de valores dos parâmetros válidos para protesto.
     * Apenas parâmetros desta lista podem ser atualizados através do método update().
     *
     * @return Lista de strings com os nomes dos parâmetros de protesto válidos
     */
    private List<String> getValuesParametrosProtesto() {
        // This whitelist controls both which parameters are read and which ones update may save. A
        // parameter not listed here cannot be changed through this service. A new list is built on
        // every call.
        return Arrays.asList(
                ParametroGeralEnum.CODIGO_CONVENIO_PROTESTO.getValue(),
                ParametroGeralEnum.QTD_MAX_REMESSA_DIA_PROTESTO.getValue(),
                ParametroGeralEnum.SENHA_WEB_SERVICE_PROTESTO.getValue(),
                ParametroGeralEnum.URL_WEB_SERVICE_PROTESTO.getValue(),
                ParametroGeralEnum.USUARIO_WEB_SERVICE_PROTESTO.getValue(),
                ParametroGeralEnum.VENCIMENTO_BLOQUETO_REMESSA_PROTESTO.getValue(),
                ParametroGeralEnum.DIAS_BLOQ_DEB_PROTESTO.getValue(),
                ParametroGeralEnum.BLOQUEIA_PROTESTO_BOLETO_A_VENCER.getValue(),
                ParametroGeralEnum.UTILIZA_WEBSERVICE_PROTESTO.getValue(),
                ParametroGeralEnum.PERMITE_INFORMAR_DATA_EMISSAO_CDA.getValue(),
                ParametroGeralEnum.GERA_INFO_PROPRIETARIO_ARQ_REMESSA.getValue(),
                ParametroGeralEnum.CENPROTMS_HABILITADO.getValue(),
                ParametroGeralEnum.CENPROTMS_URL_WEBSERVICE.getValue(),
                ParametroGeralEnum.CENPROTMS_USUARIO.getValue(),
                ParametroGeralEnum.CENPROTMS_SENHA.getValue(),
                ParametroGeralEnum.CENPROTMS_APRESENTANTE.getValue(),
                ParametroGeralEnum.CENPROTMS_TIMEOUT.getValue(),
                ParametroGeralEnum.CRA21_EMPRESAS_HABILITADO.getValue(),
                ParametroGeralEnum.RELATORIO_BOLETO_PROT_BLOCO.getValue()
        );
    }
}
