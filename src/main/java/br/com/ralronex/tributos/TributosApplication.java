package br.com.ralronex.tributos;

import br.com.ralronex.core.config.RalronexApplication;
import br.com.ralronex.logging.EnableGrayLog;
import br.com.ralronex.monitoring.EnableMonitoring;
import br.com.ralronex.reportexport.EnableReportExporter;

import java.net.UnknownHostException;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Inicialização da aplicação.
 *
 */
@SpringBootApplication
@EnableMonitoring
@EnableGrayLog
@EnableReportExporter
public class TributosApplication {
  /**
   * Nome da configuração de cache de entidade
   */
  public static final String CACHE_NAME = "ehcache";
  /**
   * Nome da configuração de cache de query
   */
  public static final String CACHE_QUERY_NAME = "org.hibernate.cache.internal.StandardQueryCache";

  /**
   * Startup goes through RalronexApplication.run instead of calling SpringApplication directly. The
   * throws clause lets UnknownHostException raised during startup escape main.
   */
  public static void main(String[] args) throws UnknownHostException {
    RalronexApplication.run(TributosApplication.class, args);
  }

}
