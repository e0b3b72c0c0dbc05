package br.com.ralronex.tributos.service.cenprotms;

import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.cenprot.CenprotMSRetornoDTO;
import br.com.ralronex.tributos.service.cenprotms.auth.CenprotMSAuthService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * Serviço principal para integração com CENPROTMS
 * Orquestra as operações de autenticação, envio e consulta de títulos
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class CenprotMSService {

    /**
     * Each call is passed straight to one collaborator; this facade adds no enabled check or
     * validation of its own.
     */
    private final CenprotMSAuthService authService;
    private final CenprotMSEnvioService envioService;
    private final CenprotMSConsultaService consultaService;

    /**
     * Verifica se o CENPROTMS está habilitado e disponível
     */
    public boolean isCenprotMSDisponivel() {
        // Reads only the enabled flag from the general parameters. It does not check connectivity
        // or which protest system is active.
        return authService.isCenprotMSHabilitado();
    }

    /**
     * Envia um protesto (CDA) para o CENPROTMS
     * 
     * @param protesto Protesto a ser enviado
     * @return Resultado da operação de envio
     */
    public CenprotMSRetornoDTO enviarTitulo(Protesto protesto) {
        return envioService.enviarTitulo(protesto);
    }

    /**
     * Consulta o status de um título no CENPROTMS
     * 
     * @param protesto Protesto a ser consultado
     * @return Resultado da consulta com status atualizado
     */
    public CenprotMSRetornoDTO consultarTitulo(Protesto protesto) {
        return consultaService.consultarTitulo(protesto);
    }

    /**
     * Consulta múltiplos títulos
     * 
     * @param protestos Lista de protestos a serem consultados
     * @return Lista de resultados das consultas
     */
    public List<CenprotMSRetornoDTO> consultarTitulos(List<Protesto> protestos) {
        // The whole list goes to consultaService in one call. What happens on an empty list or on
        // per-item failures is decided there.
        return consultaService.consultarTitulos(protestos);
    }
}
