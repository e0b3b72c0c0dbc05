/*
 * Supplies database settings for placeholder resolution under two mutually exclusive profile
 * conditions. Under production, properties for twelve module prefixes are read from an external
 * file through DBConfigPropertyReader and merged into one PropertySourcesPlaceholderConfigurer.
 * Otherwise a DBConfigProperties bean is built in memory with H2-style users and schemas, or
 * unprefixed names under the tenant profile. That bean may be adjusted by a DbConfigPostProcessor,
 * and its user and schema values are then published as db.<module>.user and db.<module>.schema. A
 * static initializer also sets an Oracle JDBC system property for the whole JVM when the class
 * loads.
 */
package br.com.ralronex.core.config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Profile;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.Environment;
import org.springframework.util.ResourceUtils;

@Configuration
public class DBConfigConfiguration {

    static{
        // Runs once when the class is loaded, ahead of any bean method here, and changes a
        // JVM-wide system property rather than anything scoped to this context.
        System.setProperty("oracle.jdbc.useFetchSizeWithLongColumn","true");
    }

    private static final Logger LOG = LoggerFactory.getLogger(DBConfigConfiguration.class);

    /**
     * Active only with the production profile; it also enables binding of DBConfigProperties from
     * configuration properties, whereas the non-production variant builds that object by hand.
     */
    @Configuration
    @Profile("production")
    @EnableConfigurationProperties(DBConfigProperties.class)
    public static class DBConfigProduction {

        /**
         * Section prefixes passed to DBConfigPropertyReader.readConfig, one per database module.
         */
        private static final String PREFIX_COMPRAS = "compras";
        private static final String PREFIX_CONTABILIDADE = "contabilidade";
        private static final String PREFIX_AISE = "aise";
        private static final String PREFIX_SMT = "smt";
        private static final String PREFIX_PROTOCOLO = "protocolo";
        private static final String PREFIX_UNICO = "unico";
        private static final String PREFIX_UNICOSERVER = "unicoserver";
        private static final String PREFIX_ELOARQUIVO = "eloarquivo";
        private static final String PREFIX_INTEGRACAOISS = "integracaoiss";
        private static final String PREFIX_CUSTOS = "custos";
        private static final String PREFIX_FOLHAPAGAMENTO = "folhapagamento";
        private static final String PREFIX_ORCAMENTO = "orcamento";

        /**
         * Static, so Spring can create this BeanFactoryPostProcessor early without first
         * instantiating the enclosing configuration class.
         */
        @Bean
        public static PropertySourcesPlaceholderConfigurer
                propertySourcesPlaceholderConfigurer(Environment environment)
                throws FileNotFoundException {
            // The file location comes from the ralronex.dbconfig property and may use any prefix
            // ResourceUtils.getFile accepts, such as classpath:.
            String dbconfigLocation = environment.getProperty("ralronex.dbconfig");
            // A location that does not resolve to a readable file raises FileNotFoundException, so
            // the bean cannot be created and startup fails.
            Reader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    ResourceUtils.getFile(dbconfigLocation)), StandardCharsets.UTF_8));
            Properties allProperties = new Properties();
            // The same reader instance is queried once per prefix, in the order below.
            DBConfigPropertyReader reader = new DBConfigPropertyReader(fileReader);
            // putAll overwrites equal keys, so if two prefixes yield the same key the later call
            // wins; e.g. a key produced by both unico and orcamento ends with the orcamento value.
            allProperties.putAll(reader.readConfig(PREFIX_UNICO).getProperties());
            allProperties.putAll(reader.readConfig(PREFIX_UNICOSERVER).getProperties());
            allProperties.putAll(reader.readConfig(PREFIX_AISE).getProperties());
            allProperties.putAll(reader.readConfig(PREFIX_SMT).getProperties());
            allProperties.putAll(reader.readConfig(PREFIX_COMPRAS).getProperties());
            allProperties.putAll(reader.readConfig(PREFIX_CONTABILIDADE).getProperties());
            allProperties.putAll(reader.readConfig(PREFIX_PROTOCOLO).getProperties());
            allProperties.putAll(reader.readConfig(PREFIX_ELOARQUIVO).getProperties());
            allProperties.putAll(reader.readConfig(PREFIX_INTEGRACAOISS).getProperties());
            allProperties.putAll(reader.readConfig(PREFIX_CUSTOS).getProperties());
            allProperties.putAll(reader.readConfig(PREFIX_FOLHAPAGAMENTO).getProperties());
            allProperties.putAll(reader.readConfig(PREFIX_ORCAMENTO).getProperties());
            // only the keys are logged, the values may hold credentials
            LOG.info("Publishing properties from: "+dbconfigLocation+allProperties.keySet());
            PropertySourcesPlaceholderConfigurer result = new PropertySourcesPlaceholderConfigurer();
            // These properties become the values for ${...} placeholders in bean definitions, such
            // as the db.* keys the file provides.
            result.setProperties(allProperties);
            return result;
        }

    }

    /**
     * Active whenever production is not among the active profiles.
     */
    @Configuration
    @Profile("!production")
    public static class DBConfigMemory {

        private static final String DRIVERCLASSH2 = "org.h2.Driver";

        /**
         * Builds the settings in a fixed order: first the unico flag, then names from prefix and
         * driver, then the optional post-processor. The post-processor sees the filled object and
         * may override any of it before the bean is exposed.
         */
        @Bean
        public DBConfigProperties dbConfigProperties(Environment environment,
                                                     Optional<DbConfigPostProcessor> dbConfigPostProcessor){
            // Missing ralronex.unico.enabled counts as true; any text other than "true" (case
            // ignored) counts as false.
            Boolean unicoEnabled = Boolean.valueOf(environment
                    .getProperty("ralronex.unico.enabled","true"));
            // Default names carry the h2_ prefix, e.g. the unico user and schema become h2_unico.
            String prefix="h2_";
            String driverClass=DRIVERCLASSH2;
            // With the tenant profile, users and schemas lose the "h2_" prefix: compras becomes
            // "apice" instead of "h2_apice". The driver class is then read from
            // spring.datasource.driver-class-name, falling back to the H2 driver.
            if(Arrays.asList(environment.getActiveProfiles()).contains("tenant")){
                prefix="";
                driverClass=environment.getProperty("spring.datasource.driver-class-name",DRIVERCLASSH2);
            }
            DBConfigProperties config = new DBConfigProperties();
            config.setUnicoEnabled(unicoEnabled);
            initConfig(config, prefix, driverClass);
            // Because it runs after initConfig, the post-processor's changes win over the
            // defaults; without one, the defaults stand.
            if(dbConfigPostProcessor.isPresent()){
                dbConfigPostProcessor.get().postProcess(config);
            }
            return config;
        }

        /**
         * Fills eleven modules, each with user and schema equal to prefix plus a name, platform h2
         * and the given driver. Compras maps to apice and contabilidade to siscop, and unicoserver
         * gets no entry here.
         */
        private void initConfig(DBConfigProperties config, String prefix, String driverClass) {
            config.getUnico().setUser(prefix+"unico");
            config.getUnico().setSchema(prefix+"unico");
            config.getUnico().setPlatform("h2");
            config.getUnico().setDriverClassName(driverClass);
            config.getAise().setUser(prefix+"aise");
            config.getAise().setSchema(prefix+"aise");
            config.getAise().setPlatform("h2");
            config.getAise().setDriverClassName(driverClass);
            config.getSmt().setUser(prefix+"smt");
            config.getSmt().setSchema(prefix+"smt");
            config.getSmt().setPlatform("h2");
            config.getSmt().setDriverClassName(driverClass);
            config.getCompras().setUser(prefix+"apice");
            config.getCompras().setSchema(prefix+"apice");
            config.getCompras().setPlatform("h2");
            config.getCompras().setDriverClassName(driverClass);
            config.getContabilidade().setUser(prefix+"siscop");
            config.getContabilidade().setSchema(prefix+"siscop");
            config.getContabilidade().setPlatform("h2");
            config.getContabilidade().setDriverClassName(driverClass);
            config.getProtocolo().setUser(prefix+"protocolo");
            config.getProtocolo().setSchema(prefix+"protocolo");
            config.getProtocolo().setPlatform("h2");
            config.getProtocolo().setDriverClassName(driverClass);
            config.getEloarquivo().setUser(prefix+"eloarquivo");
            config.getEloarquivo().setSchema(prefix+"eloarquivo");
            config.getEloarquivo().setPlatform("h2");
            config.getEloarquivo().setDriverClassName(driverClass);
            config.getIntegracaoiss().setUser(prefix+"integracaoiss");
            config.getIntegracaoiss().setSchema(prefix+"integracaoiss");
            config.getIntegracaoiss().setPlatform("h2");
            config.getIntegracaoiss().setDriverClassName(driverClass);
            config.getCustos().setUser(prefix+"custos");
            config.getCustos().setSchema(prefix+"custos");
            config.getCustos().setPlatform("h2");
            config.getCustos().setDriverClassName(driverClass);
            config.getFolhaPagamento().setUser(prefix+"folhapagamento");
            config.getFolhaPagamento().setSchema(prefix+"folhapagamento");
            config.getFolhaPagamento().setPlatform("h2");
            config.getFolhaPagamento().setDriverClassName(driverClass);
            config.getOrcamento().setUser(prefix+"orcamento");
            config.getOrcamento().setSchema(prefix+"orcamento");
            config.getOrcamento().setPlatform("h2");
            config.getOrcamento().setDriverClassName(driverClass);
        }

        /**
         * The DependsOn ensures dbConfigProperties, post-processing included, is complete before
         * its values are copied. The method is static, like its production counterpart, so it can
         * be created early as a BeanFactoryPostProcessor.
         */
        @DependsOn("dbConfigProperties")
        @Bean
        @Autowired
        public static PropertySourcesPlaceholderConfigurer
            propertySourcesPlaceholderConfigurer(DBConfigProperties dbConfigProperties) throws FileNotFoundException {
            // Only user and schema are published, while driver class, platform and the unico flag
            // stay in the bean. Properties is a Hashtable, so a null user or schema left by a
            // post-processor makes put throw NullPointerException.
            Properties properties = new Properties();
            properties.put("db.unico.user", dbConfigProperties.getUnico().getUser());
            properties.put("db.unico.schema", dbConfigProperties.getUnico().getSchema());
            properties.put("db.aise.user", dbConfigProperties.getAise().getUser());
            properties.put("db.aise.schema", dbConfigProperties.getAise().getSchema());
            properties.put("db.smt.user",dbConfigProperties.getSmt().getUser());
            properties.put("db.smt.schema",dbConfigProperties.getSmt().getSchema());
            properties.put("db.compras.user",dbConfigProperties.getCompras().getUser());
            properties.put("db.compras.schema",dbConfigProperties.getCompras().getSchema());
            properties.put("db.contabilidade.user", dbConfigProperties.getContabilidade().getUser());
            properties.put("db.contabilidade.schema", dbConfigProperties.getContabilidade().getSchema());
            properties.put("db.protocolo.user", dbConfigProperties.getProtocolo().getUser());
            properties.put("db.protocolo.schema", dbConfigProperties.getProtocolo().getSchema());
            properties.put("db.eloarquivo.user", dbConfigProperties.getEloarquivo().getUser());
            properties.put("db.eloarquivo.schema", dbConfigProperties.getEloarquivo().getSchema());
            properties.put("db.integracaoiss.user", dbConfigProperties.getIntegracaoiss().getUser());
            properties.put("db.integracaoiss.schema", dbConfigProperties.getIntegracaoiss().getSchema());
            properties.put("db.custos.user", dbConfigProperties.getCustos().getUser());
            properties.put("db.custos.schema", dbConfigProperties.getCustos().getSchema());
            properties.put("db.folhapagamento.user", dbConfigProperties.getFolhaPagamento().getUser());
            properties.put("db.folhapagamento.schema", dbConfigProperties.getFolhaPagamento().getSchema());
            properties.put("db.orcamento.user",
                    dbConfigProperties.getOrcamento().getUser());
            properties.put("db.orcamento.schema",
                    dbConfigProperties.getOrcamento().getSchema());
            // Unlike the production path, the whole map is logged with values, e.g.
            // db.compras.user=h2_apice.
            LOG.info("Publishing properties: "+properties);
            PropertySourcesPlaceholderConfigurer result = new PropertySourcesPlaceholderConfigurer();
            result.setProperties(properties);
            return result;
        }
    }
}
